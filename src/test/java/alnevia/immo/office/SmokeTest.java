package alnevia.immo.office;

import static org.junit.Assert.assertNotNull;

import alnevia.immo.office.forms.mbLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loginScreenShows() {
        ShadowLog.stream = System.out;
        mbLoginActivity a = Robolectric.buildActivity(mbLoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.buttonLogin));
        for (Object o : mbApp.log.getAsArray()) System.out.println("LOG " + o);
    }
}
