/*
 * Checks, against a StandInServer, that timer uploads carry the device info and a session's device
 * state. It also checks that method and thread events sent to the agent's handlers end up in the
 * activity result. Each test starts the rig in setUp and stops it in tearDown, so the server and
 * agent are fresh per test. upload() triggers worker message 5, drains the worker and decodes the
 * newest UploadData. The assertions then read protobuf fields by number through StandInServer's
 * helpers.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welvilio.com.welvilio.agent.android.ActivityUploadTest.datas;
import static welvilio.com.welvilio.agent.android.ActivityUploadTest.drain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.harvest.Statistics;
import com.welvilio.sdk.proto.PBSDKData.AccessMode;
import com.welvilio.sdk.proto.PBSDKData.OrientationType;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.harvest.DeviceInfoHarvester;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.harvest.ThreadInfoRegistry;

/** Jobs 5 and 12: device info and state, method and thread traces, in the uploads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndTraceTest {
    private AgentRig rig;

    @Before
    public void setUp() throws Exception {
        // Auto-rotate on: the orientation is not locked.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
        rig = AgentRig.up();
    }

    @After
    public void tearDown() {
        rig.down();
    }

    /** Sends a timer upload and returns the UploadData of the last request it made. */
    private UnknownFieldSet upload() throws Exception {
        // Counting first lets the assert below prove that this call added a request, not an
        // earlier one.
        final int before = rig.server.requests("upload").size();
        rig.agent.getWorkerHandler().sendEmptyMessage(5);
        // Draining the worker makes the upload happen before the server's requests are read.
        drain(rig.agent.getWorkerHandler());
        List<UnknownFieldSet> uploads = rig.server.requests("upload");
        assertTrue(uploads.size() > before);
        List<UnknownFieldSet> last = datas(uploads.get(uploads.size() - 1));
        return last.get(last.size() - 1);
    }

    private static float float32(UnknownFieldSet set, int n) {
        // UnknownFieldSet keeps a float field as fixed32 bits; intBitsToFloat turns the first of
        // them back into the float.
        return Float.intBitsToFloat(set.getField(n).getFixed32List().get(0));
    }

    @Test
    public void uploadsCarryTheDeviceInfoAndTheDeviceState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Level 45 of scale 50 is 45 * 100 / 50 = 90 percent, the value field 14 of the state must
        // carry.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Idling the main looper delivers the sticky broadcast to the agent's battery receiver
        // before the upload.
        shadowOf(Looper.getMainLooper()).idle();
        Statistics.onEvent("event-1", "label-1"); // a session carries the device state

        UnknownFieldSet data = upload();
        // Field 3 of UploadData is the device info message; its fields are checked one by one
        // against Build and the rig's device id.
        UnknownFieldSet info = StandInServer.message(data, 3);
        assertEquals(Build.VERSION.RELEASE, StandInServer.string(info, 1));
        assertEquals(Build.BRAND, StandInServer.string(info, 4));
        assertEquals("356938035643809", StandInServer.string(info, 5));
        assertEquals(Build.MODEL, StandInServer.string(info, 6));
        assertEquals(Build.CPU_ABI, StandInServer.string(info, 8));
        assertEquals(Build.HARDWARE, StandInServer.string(info, 9));
        assertEquals(0L, StandInServer.varint(info, 10).longValue());
        // The screen size is two numbers joined by an asterisk.
        assertTrue(StandInServer.string(info, 11).matches("\\d+\\*\\d+"));
        // Robolectric's default locale gives the language en.
        assertEquals("en", StandInServer.string(info, 12));

        UnknownFieldSet session = StandInServer.message(data, 8);
        assertEquals("event-1", StandInServer.string(session, 1));
        UnknownFieldSet state = StandInServer.message(session, 4);
        assertEquals(90L, StandInServer.varint(state, 14).longValue()); // from the battery receiver
        assertTrue(float32(state, 2) > 0); // app memory
        // The expected subtype comes from the same active network the agent sees under
        // Robolectric.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        assertEquals(AccessMode.Net.getNumber(), StandInServer.varint(state, 3).intValue()); // mobile network
        assertEquals(network.getSubtype(), StandInServer.varint(state, 6).intValue());
        assertEquals(OrientationType.Portrait.getNumber(), StandInServer.varint(state, 8).intValue());
        assertEquals(Long.valueOf(0), StandInServer.varint(state, 11)); // not locked
    }

    @Test
    public void withoutADeviceIdTheDeviceInfoFallsBackToTheAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no device id, getImeiMeid must return the ANDROID_ID written next.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", new DeviceInfoHarvester(app, HarvestContext.getInstance()).getImeiMeid());
        // Without the phone-state permission the id is refused: the same fallback.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("356938035643809");
        phone.setReadPhoneStatePermission(false);
        assertEquals("a1b2c3d4e5f60718", new DeviceInfoHarvester(app, HarvestContext.getInstance()).getImeiMeid());
    }

    /** A message with a Bundle of String, int or long values, as the instrumented code sends. */
    private static void send(Handler handler, int what, Object... keysAndValues) {
        Bundle bundle = new Bundle();
        // Keys and values alternate. An odd-length list throws ArrayIndexOutOfBoundsException. A
        // value that is neither String nor Integer is cast to Long, so any other type throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String key = (String) keysAndValues[i];
            if (v instanceof String) bundle.putString(key, (String) v);
            else if (v instanceof Integer) bundle.putInt(key, (Integer) v);
            else bundle.putLong(key, (Long) v);
        }
        // obtainMessage targets the given handler, so sendMessage queues the bundle there.
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Test
    public void methodAndThreadEventsEndInTheActivityResult() throws Exception {
        // The LooperThread handler is awaited because it can still be null right after start-up.
        AgentRig.await(10000, () -> LooperThread.getInstance().getHandler() != null);
        Handler events = LooperThread.getInstance().getHandler();
        // What 0 opens a method on a thread: doWork on pool-1 (id 7, background 1) at 1000, and
        // load on pool-2 (id 8, background 0) at 1500 with a uri.
        send(events, 0, "methodName", "doWork", "threadName", "pool-1", "threadId", 7, "background", 1, "time", 1000L);
        send(events, 0, "methodName", "load", "threadName", "pool-2", "threadId", 8, "background", 0, "time", 1500L,
                "uri", "http://example.com/a");
        // What 1 closes doWork on thread 7 at 2000; load stays open.
        send(events, 1, "methodName", "doWork", "threadId", 7, "time", 2000L);
        drain(events);
        // Event handler message 5 closes thread pool-2 at 2500, which field 2 of the second thread
        // record shows.
        send(rig.agent.getEventHandler(), 5, "name", "pool-2", "time", 2500L);
        drain(rig.agent.getEventHandler());

        // Field 4 of UploadData holds the result: field 2 lists the thread records and field 3 the
        // method records.
        UnknownFieldSet result = StandInServer.message(upload(), 4);
        List<ByteString> threads = result.getField(2).getLengthDelimitedList();
        assertEquals(2, threads.size());
        UnknownFieldSet first = UnknownFieldSet.parseFrom(threads.get(0));
        assertEquals("pool-1", StandInServer.string(first, 4));
        // pool-1 spans 1000 to 2000, from its start to the end of doWork; field 3 is its
        // background flag 1 and field 5 its id 7.
        assertEquals(1000L, StandInServer.varint(first, 1).longValue());
        assertEquals(2000L, StandInServer.varint(first, 2).longValue());
        assertEquals(1L, StandInServer.varint(first, 3).longValue());
        assertEquals(7L, StandInServer.varint(first, 5).longValue());
        assertEquals(2500L, StandInServer.varint(UnknownFieldSet.parseFrom(threads.get(1)), 2).longValue());
        List<ByteString> methods = result.getField(3).getLengthDelimitedList();
        assertEquals(1, methods.size()); // the open "load" stays for a later result
        UnknownFieldSet method = UnknownFieldSet.parseFrom(methods.get(0));
        assertEquals("doWork", StandInServer.string(method, 3));
        assertEquals(2000L, StandInServer.varint(method, 2).longValue());
        assertTrue(ThreadInfoRegistry.getThreadInfos().isEmpty()); // finished threads were sent once

        // Closing load at 3000 lets it reach the next result.
        send(events, 1, "methodName", "load", "threadId", 8, "time", 3000L);
        drain(events);
        result = StandInServer.message(upload(), 4);
        methods = result.getField(3).getLengthDelimitedList();
        // A method that has a uri is named as the method, a space, then the uri.
        assertEquals("load http://example.com/a", StandInServer.string(UnknownFieldSet.parseFrom(methods.get(0)), 3));
    }
}
