package br.com.belvizo.superbebe;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.flurry.android.FlurryAgent;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startSetsUpTheSdksFromTheSettingsAndOpensHome() {
        MainActivity main = start(MainActivity.class, intentFor(MainActivity.class));
        assertEquals("SUPERBEBE-FLURRY-KEY", FlurryAgent.apiKey);
        assertEquals("superbebe-adjust-token", Adjust.config.appToken);
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void secondTestStartsAgain() {
        start(MainActivity.class, intentFor(MainActivity.class));
    }
}
