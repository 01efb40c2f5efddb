/*
 * Checks, under Robolectric, that a Firebase data message passed straight to onMessageReceived
 * leads the service to log its data map.
 */
package org.dradetix.consumerlauncher.notification.receive;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void receivedMessageDataIsLogged() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("clinic", "Riverton KidsCare").build();

        service.onMessageReceived(message);

        // The tag is Class.toString, which is "class " followed by the full name, not getName; the
        // expected text is the one-entry map printed as "map: " plus the map's toString.
        assertTrue(ShadowLog.getLogsForTag(MyFirebaseMessagingService.class.toString()).stream()
                .anyMatch(log -> log.msg.equals("map: {clinic=Riverton KidsCare}")));
    }
}
