/*
 * Tests how a device push token travels from the launcher screen to the message web service. The
 * first test taps the Send Token control and inspects the service Intent that Robolectric
 * recorded. The second test builds MessageIntentService directly with a token extra and runs
 * onHandleIntent on the test thread. It then checks that the ClinicNetworkStub returned in setUp
 * holds the registration and that MessageWebServiceClient logged the endpoint's echoed reply.
 */
package org.dradetix.consumerlauncher.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import clinicnetwork.ClinicNetworkStub;

import java.util.Map;

import org.dradetix.consumerlauncher.AppHost;
import org.dradetix.consumerlauncher.notification.push.MessageWebServiceClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessageIntentServiceTest {

    /**
     * The extra key is the enum constant's name, so the test and the service read the same key.
     */
    private static final String TOKEN_EXTRA = MessageIntentService.Field.DEVICE_TOKEN.name();

    private ClinicNetworkStub stub;

    @Before
    public void setUp() throws Exception {
        // The returned stub is the one whose registrations the second test reads.
        stub = AppHost.start();
    }

    @Test
    public void sendTokenControlStartsTheServiceWithTheTokenThatFirebaseGives() throws Exception {
        AppHost.tap(AppHost.launcher(), "Send Token");

        // getNextStartedService removes and returns the earliest recorded startService Intent, so
        // a service started before this one would be read here instead.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageIntentService.class.getName(), started.getComponent().getClassName());
        // The key must be present even though its value is null, as checked next.
        assertTrue(started.hasExtra(TOKEN_EXTRA));
        // Google's push service can't be reached here, so no token has been issued.
        assertNull(started.getStringExtra(TOKEN_EXTRA));
    }

    @Test
    public void serviceRegistersTheTokenAtTheMessageEndpoint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageIntentService.class)
                .putExtra(TOKEN_EXTRA, "device-token-7");
        MessageIntentService service = Robolectric.buildService(MessageIntentService.class, intent).create().get();

        // Calling onHandleIntent directly, not through startService, runs the work synchronously
        // on the test thread, so the assertions can follow at once.
        service.onHandleIntent(intent);

        // The stub keys registrations by deviceToken, and a repeated token replaces the earlier
        // entry; Map.of equality ignores entry order.
        assertEquals(Map.of("deviceName", "ANDROID", "deviceToken", "device-token-7"), stub.registrations().get("device-token-7"));
        // The stub echoes the registration it parsed, keeping the field order in which the client
        // sent it, so this exact text expects deviceName to be sent before deviceToken.
        assertTrue(ShadowLog.getLogsForTag(MessageWebServiceClient.class.getName()).stream().anyMatch(log -> log.msg.equals(
                "got response from post: {\"deviceName\":\"ANDROID\",\"deviceToken\":\"device-token-7\"}")));
    }
}
