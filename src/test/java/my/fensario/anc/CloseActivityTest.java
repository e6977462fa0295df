/*
 * Builds CloseActivity through its full Robolectric lifecycle and checks that it is already
 * finishing by the end of setup.
 */
package my.fensario.anc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseActivityTest {

    @Test
    public void closeFinishesItself() {
        assertTrue(Robolectric.buildActivity(CloseActivity.class).setup().get().isFinishing());
    }
}
