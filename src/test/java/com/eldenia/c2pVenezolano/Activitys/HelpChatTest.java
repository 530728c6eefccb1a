/*
 * Drives the help chat end to end against a live chat server: the merchant logs in and opens the
 * help screen, and a second socket.io client plays support in the merchant's room. Each test
 * checks both directions. The screen's text and images must reach support, and support's messages
 * must appear in the screen's list. The help screen must be open before joinSupport is called,
 * because the tests wait for the merchant's connect notice first. supportGot is filled on socket
 * threads and drained by the test thread. waitForEntry runs the main looper so that UI updates
 * posted from socket callbacks actually happen.
 */
package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;
import com.eldenia.c2pVenezolano.Views.EditTextChat;
import com.eldenia.c2pVenezolano.Views.MessageFormat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HelpChatTest extends StandInTest {
    /**
     * The support client; it stays null in tests that never call joinSupport, which is why the
     * teardown checks for null.
     */
    private Socket support;
    /**
     * Filled from socket callback threads with lines of the form "event username: message" and
     * read with poll and a 20 s timeout, so a missing event fails the assertion with null instead
     * of hanging.
     */
    private final BlockingQueue<String> supportGot = new LinkedBlockingQueue<>();

    @After
    public void disconnectSupport() {
        // Disconnecting after each test keeps one test's support client from receiving another
        // test's room traffic.
        if (support != null) support.disconnect();
    }

    @Test
    public void merchantAndSupportTalkInTheMerchantsRoom() throws Exception {
        Activity_Help help = openHelp();
        // Support joins only after the merchant's connect notice is shown, so the merchant is
        // already in the room that support joins.
        waitForEntry(help, "comercio1 se ha conectado");
        joinSupport();
        waitForEntry(help, "soporte se ha conectado");

        // The padding around the text checks that the sent message is trimmed: the expected line
        // below has no leading or trailing spaces.
        type(help, R.id.edt_chat, "  Hola, no me llega el pago ");
        click(help, R.id.btn_send);
        assertEquals("chat-message-app comercio1: Hola, no me llega el pago", supportGot.poll(20, TimeUnit.SECONDS));
        // An emptied input box shows that sending consumed the typed text.
        assertEquals("", ((EditText) help.findViewById(R.id.edt_chat)).getText().toString());

        support.emit("send-chat-message", new JSONObject().put("message", "Ya lo revisamos"));
        MessageFormat answer = waitForEntry(help, "Ya lo revisamos");
        // Support's reply is listed under the username support gave in support-join.
        assertEquals("soporte", answer.getUsername());

        click(help, R.id.btn_back);
        // Leaving the screen must both tell the room the merchant disconnected and move on to the
        // home screen.
        assertEquals("user-disconnected comercio1", supportGot.poll(20, TimeUnit.SECONDS));
        assertEquals(Activity_Nav.class.getName(), nextScreen(help).getComponent().getClassName());
    }

    @Test
    public void imagesFromTheKeyboardAndFromSupportGoAcross() throws Exception {
        Activity_Help help = openHelp();
        waitForEntry(help, "comercio1 se ha conectado");
        joinSupport();

        Uri sticker = Uri.parse("content://keyboard/sticker.png");
        // Robolectric's content resolver serves these 3x2 PNG bytes for the sticker URI, as a
        // keyboard's content provider would.
        shadowOf(help.getContentResolver()).registerInputStream(sticker, new ByteArrayInputStream(png(3, 2)));
        EditTextChat edit = help.findViewById(R.id.edt_chat);
        EditorInfo editorInfo = new EditorInfo();
        // commitContent through the EditTextChat's own input connection is the path a keyboard
        // uses to insert rich content such as a sticker.
        InputConnectionCompat.commitContent(edit.onCreateInputConnection(editorInfo), editorInfo,
                new InputContentInfoCompat(sticker, new ClipDescription("sticker", new String[]{"image/png"}), null), 0, null);
        String got = supportGot.poll(20, TimeUnit.SECONDS);
        assertTrue(got, got.startsWith("chat-message-img-app comercio1: data:image/png;base64,"));
        // Decoding the payload back to a 3-pixel-wide bitmap proves the image bytes crossed
        // intact, not just the prefix.
        assertEquals(3, decode(got).getWidth());

        support.emit("send-chat-message-img", new JSONObject().put("message", "data:image/png;base64," + Base64.encodeToString(png(5, 4), Base64.DEFAULT)));
        // Image entries have no message text, so waitForEntry matches them by username instead.
        MessageFormat image = waitForEntry(help, "soporte");
        // imageS marks an image from support; the merchant's own picked image in the next test has
        // type image.
        assertEquals("imageS", image.getType());
        assertEquals(5, image.getImage().getWidth());
    }

    @Test
    public void reopeningTheChatShowsTheRoomsHistoryOldestFirst() throws Exception {
        Activity_Help help = openHelp();
        waitForEntry(help, "comercio1 se ha conectado");

        // Robolectric's MediaStore gives a 100x100 bitmap for any picked image
        Uri photo = Uri.parse("content://media/external/images/media/7");
        click(help, R.id.btn_image);
        // Tapping btn_image starts a picker; the test takes that intent and feeds back a result
        // instead of showing a real picker.
        Intent pick = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(help).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        MessageFormat sent = waitForEntry(help, "comercio1");
        // The stamp is a 12-hour clock with AM or PM, such as 09:05 PM.
        assertTrue(sent.getTime(), sent.getTime().matches("\\d\\d:\\d\\d [AP]M"));
        type(help, R.id.edt_chat, "Hola");
        click(help, R.id.btn_send);
        click(help, R.id.btn_back);

        // The intent of the screen that back would open is started by hand, so the chat is
        // reopened from a fresh home screen.
        Activity_Nav nav = open(Activity_Nav.class, nextScreen(help));
        click(nav, R.id.btn_help);
        help = next(nav, Activity_Help.class);
        // Waiting for Hola, the last message sent, means the whole history has arrived.
        waitForEntry(help, "Hola");
        ListView list = help.findViewById(R.id.messageListView);
        // Three entries with the picked image at position 1 show the history is listed in the
        // order it was sent.
        assertEquals(3, list.getCount());
        MessageFormat image = (MessageFormat) list.getItemAtPosition(1);
        assertEquals("image", image.getType());
        assertEquals("comercio1", image.getUsername());
        assertEquals(100, image.getImage().getWidth());
    }

    /**
     * Builds a blank width x height bitmap encoded as PNG, which is lossless, so decoding it gives
     * back the same size; png(3, 2) decodes to a 3x2 image.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(String dataUri) {
        // The text after the first comma is the base64 payload of a data URI such as
        // data:image/png;base64,AAAA; base64 text has no commas, so index 1 holds all of it.
        byte[] bytes = Base64.decode(dataUri.split(",")[1], Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private Activity_Help openHelp() throws InterruptedException {
        // Logs in as the merchant whose room support joins, using the test account's password.
        Activity_Nav nav = login("comercio1", "clave123");
        click(nav, R.id.btn_help);
        return next(nav, Activity_Help.class);
    }

    /** A second client, support, joins the merchant's room and notes what reaches it. */
    private void joinSupport() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusts the certificates in the app's own key store, so the support client accepts the
        // chat server's certificate as the app does.
        tmf.init(Constantes.readKeyStore(RuntimeEnvironment.getApplication()));
        SSLContext ssl = SSLContext.getInstance("SSL");
        ssl.init(null, tmf.getTrustManagers(), null);
        IO.Options opts = new IO.Options();
        opts.sslContext = ssl;
        opts.secure = true;
        // forceNew gives support its own connection instead of sharing a cached manager with the
        // app's socket to the same URL.
        opts.forceNew = true;
        support = IO.socket(Constantes.IP_CHAT, opts);
        // Handlers are registered before connect so no event that arrives early is lost.
        for (String event : new String[]{"chat-message-app", "chat-message-img-app"})
            support.on(event, args -> {
                JSONObject data = (JSONObject) args[0];
                supportGot.add(event + " " + data.optString("username") + ": " + data.optString("message"));
            });
        support.on("user-disconnected", args -> supportGot.add("user-disconnected " + ((JSONObject) args[0]).optString("username")));
        // Collects the message list the server sends on joining; its arrival is the sign that
        // support is in the room.
        BlockingQueue<Object> joined = new LinkedBlockingQueue<>();
        support.on("messages-list-app", args -> joined.add(args[0]));
        support.connect();
        // The room name joins the merchant's rif and user with a dash, which is the room the app's
        // own socket uses for this merchant.
        support.emit("support-join", new JSONObject()
                .put("room", Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user())
                .put("username", "soporte"));
        // A join that gets no message list within 20 s fails here, before any test step that
        // depends on support hearing the room.
        assertNotNull(joined.poll(20, TimeUnit.SECONDS));
    }

    /** Runs the main looper until the chat's list holds an entry with that text (a message, or a notice). */
    private static MessageFormat waitForEntry(Activity_Help help, String text) throws InterruptedException {
        ListView list = help.findViewById(R.id.messageListView);
        // At most 400 rounds of 50 ms each, about 20 s in all, before giving up.
        for (int i = 0; i < 400; i++) {
            // Idling the main looper runs the list updates that socket callbacks posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getCount(); j++) {
                MessageFormat entry = (MessageFormat) list.getItemAtPosition(j);
                // An entry with no message text, such as an image, is compared by its username.
                if (text.equals(entry.getMessage() == null ? entry.getUsername() : entry.getMessage())) return entry;
            }
            Thread.sleep(50);
        }
        // Throwing fails the calling test with the text that never appeared.
        throw new AssertionError("no entry " + text);
    }
}
