/*
 * Checks the Dialogue activity: it shows the title and message passed as intent extras and
 * finishes with RESULT_OK on close, and with no message it finishes at once.
 */
package com.alnovio.offlinemaps_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogueTest {

	@Test
	public void showsTitleAndMessageAndCloseReturnsOk() {
		Intent intent = new Intent().putExtra(Dialogue.KEY_TITLE, "Saved").putExtra(Dialogue.KEY_MESSAGE, "Bookmark added");
		Dialogue dialogue = Robolectric.buildActivity(Dialogue.class, intent).setup().get();

		assertEquals("Saved", ((TextView) dialogue.findViewById(R.id.dialogue_title)).getText().toString());
		assertEquals("Bookmark added", ((TextView) dialogue.findViewById(R.id.dialouge_message)).getText().toString());
		dialogue.findViewById(R.id.dialogue_close).performClick();
		assertTrue(dialogue.isFinishing());
		// Closing reports RESULT_OK, the same result the no-message case gives.
		assertEquals(Activity.RESULT_OK, shadowOf(dialogue).getResultCode());
	}

	@Test
	public void finishesAtOnceWithoutMessage() {
		// Only create() is run: with no extras the activity already finishes inside onCreate.
		ActivityController<Dialogue> controller = Robolectric.buildActivity(Dialogue.class, new Intent()).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}
}
