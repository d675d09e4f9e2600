/*
 * One area row parsed by CSVFile.read_db_area, keyed by ID.
 */
package com.alnovio.offlinemaps_v4;

public class DB_Area{
    public String Area_Text;
    public Integer ID;
    public Integer area_id;
    }
