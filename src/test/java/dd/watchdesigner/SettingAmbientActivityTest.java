package dd.watchdesigner;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.anchor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SettingAmbientActivityTest {

    @After
    public void unpair() {
        System.clearProperty("watches");
        Wearable.MessageApi.received.clear();
    }

    @Test
    public void listsTheFiveModesAndBackLeaves() {
        SettingAmbientActivity ambient = start();
        ListView list = ambient.findViewById(R.id.list);
        String modes = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            modes += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText() + "; ";
        }
        assertEquals("Full; Hour and minute; Simple analog; Simple digital; Simple digital 24h; ", modes);
        ambient.findViewById(R.id.back).performClick();
        assertTrue(ambient.isFinishing());
    }

    @Test
    public void aTapSendsTheModeOnceToEachPairedWatch() throws Exception {
        System.setProperty("watches", "w1,w2");
        MainActivityTest.tap(start(), 4);
        HostApplication.settle();
        Collections.sort(Wearable.MessageApi.received);
        assertEquals(Arrays.asList("w1 received /setting/ambient_mode/simple_digital_24",
                "w2 received /setting/ambient_mode/simple_digital_24"), Wearable.MessageApi.received);
    }

    @Test
    public void withNoWatchPairedNothingIsSent() throws Exception {
        MainActivityTest.tap(start(), 1);
        HostApplication.settle();
        assertEquals(0, Wearable.MessageApi.received.size());
    }

    private SettingAmbientActivity start() {
        return Robolectric.buildActivity(SettingAmbientActivity.class).setup().get();
    }
}
