/*
 * Starts a server process before each test and destroys it after. The test opens
 * SendProgramsActivity for user 1, stage 100 and machine 1, presses send, and polls until the
 * headless fragment's state holds a response. It then checks what the screen shows: the message
 * text is visible and the retry button is hidden.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.mes.R;

/** Send the programs of a stage to a machine through SendProgramsActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SendProgramsJobsTest {
    private Process server;

    @Before
    public void setUp() throws Exception {
        server = StubServerSupport.start();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    @Test
    public void programsReachTheMachine() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendProgramsActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 60).putExtra("articleStageId", 100).putExtra("machineId", 1);
        SendProgramsActivity a = Robolectric.buildActivity(SendProgramsActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.sendButton).performClick();
        // Polls at most 100 times at 50 ms, about 5 s, idling the main looper each round so
        // results posted back from background work reach the fragment. If no response arrives, the
        // assertions below fail, not the loop.
        for (int n = 0; n < 100 && a.headlessFragment.state.response == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView message = a.findViewById(R.id.messageTV);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Programmi inviati alla macchina", message.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.retryButton).getVisibility());
    }
}
