/*
 * Runs a live support chat over a Socket.IO connection secured with client certificates, showing
 * sent and received text and images in a list. Setup builds the SSL context, connects, announces
 * the user with "new-user" and registers one listener per server event. Each listener accepts a
 * payload only when its "room" equals the affiliate's rif and user joined by a hyphen. Listeners
 * run on the UI thread and share the fields id_, room_id, calendar, formatter and amPm. Both back
 * paths emit "disconnect-user", disconnect, detach the listeners and restart the navigation
 * screen.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Views.EditTextChat;
import com.eldenia.c2pVenezolano.Views.MessageAdapter;
import com.eldenia.c2pVenezolano.Views.MessageFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Help extends AppCompatActivity {
    private TextView txt_name_activity;
    /**
     * Custom input view that, besides text, reports images committed by the keyboard through the
     * callback set in initcomponents.
     */
    private EditTextChat edt_message;
    private ListView messageListView;
    private MessageAdapter messageAdapter;
    /**
     * Built once in initcomponents from the app keystore and handed to the socket options.
     */
    private SSLContext sslContextIO;

    private ImageButton btn_back, btn_image, btn_send;
    private Socket mSocket;
    /**
     * Server-side ids for this user and room, set by onNewUser when the payload carries a non-null
     * "id"; until then they are null in every outgoing message.
     */
    private String id_, room_id;

    /**
     * Scratch state reassigned by every handler that stamps a time; it is only touched on the UI
     * thread, so the handlers do not interleave on it.
     */
    private Calendar calendar;
    private SimpleDateFormat formatter;
    private String amPm;
    /**
     * Request code for the gallery picker, matched again in onActivityResult.
     */
    private int GALLERY = 1;
    private SweetAlertDialog dialog_process;

    /**
     * Makes the window fullscreen before inflating the layout, then does all socket and view setup
     * in initcomponents.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_help);
        initcomponents();
    }

    /**
     * All setup shares one try block, so a failure in keystore, SSL or JSON work skips everything
     * after it, including view binding and listener registration.
     */
    private void initcomponents() {
        try {

            IO.Options opts = new IO.Options();
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            // One keystore feeds both the trust managers, which check the server, and the key
            // managers, which present this client's certificate.
            sslContextIO = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The key manager needs the keystore password to unlock private keys; a wrong one
            // surfaces as UnrecoverableKeyException below.
            kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            sslContextIO.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            opts.sslContext = sslContextIO;
            opts.secure = true;

            // The socket uses the custom SSL context only because opts.secure is true and
            // opts.sslContext is set before IO.socket is called.
            mSocket = IO.socket(Constantes.IP_CHAT, opts);
            mSocket.connect();

            Typeface myCustomFontSemibold = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");

            txt_name_activity = (TextView) findViewById(R.id.txt_name_activity);

            btn_back = (ImageButton) findViewById(R.id.btn_back);
            // Back-arrow handler; it runs the same teardown as onBackPressed.
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject user_disc = new JSONObject();
                        user_disc.put("rif", Constantes.afiliado.getAfiliado_rif());
                        user_disc.put("user", Constantes.afiliado.getAfiliado_user());
                        // "disconnect-user" is emitted before disconnect() so the server still
                        // receives it on the open connection.
                        mSocket.emit("disconnect-user", user_disc);
                        mSocket.disconnect();
                        // Each off() names the same listener instance that was passed to on(), so
                        // exactly those handlers are removed.
                        mSocket.off("user-connected-app", onNewUser);
                        mSocket.off("chat-message-app", onNewMessage);
                        mSocket.off("chat-message-img-app", onNewMessageImg);
                        mSocket.off("chat-message-welcome", onNewMessageM);
                        mSocket.off("messages-list-app", onMessagesList);
                        mSocket.off("user-disconnected", onDisconnect);
                        Intent intent = new Intent(Activity_Help.this, Activity_Nav.class);
                        // NEW_TASK with CLEAR_TASK wipes the existing back stack, so the
                        // navigation screen becomes the only activity and this one is finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            edt_message = (EditTextChat) findViewById(R.id.edt_chat);
            btn_send = (ImageButton) findViewById(R.id.btn_send);
            btn_image = (ImageButton) findViewById(R.id.btn_image);
            messageListView = (ListView) findViewById(R.id.messageListView);


            txt_name_activity.setTypeface(myCustomFontSemibold);
            edt_message.setTypeface(myCustomFontSemibold);

            ArrayList<MessageFormat> messageFormatList = new ArrayList<MessageFormat>();
            // The adapter owns the backing list; later code adds rows through the adapter, which
            // also refreshes the ListView.
            messageAdapter = new MessageAdapter(Activity_Help.this, R.layout.item_message, messageFormatList);
            messageListView.setAdapter(messageAdapter);

            // Handles rich content such as images inserted from the keyboard; it follows the same
            // local-echo then emit path as a gallery pick.
            edt_message.setKeyBoardInputCallbackListener(new EditTextChat.KeyBoardInputCallbackListener() {
                @Override
                public void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                    try {
                        Log.i("UBII", "onCommitContent: " + opts);
                        Log.i("UBII", "onCommitContent: " + inputContentInfo);
                        // The content URI from the keyboard is read through the content resolver;
                        // the stream is closed only after the emit succeeds.
                        InputStream myInput = getContentResolver().openInputStream(inputContentInfo.getContentUri());
                        Bitmap bmp = BitmapFactory.decodeStream(myInput);

                        calendar = Calendar.getInstance();
                        formatter = new SimpleDateFormat("HH:mm");

                        // AM_PM is 0 for AM, so the suffix is appended to a 24-hour time: at 14:05
                        // the label reads "14:05 PM", at 09:30 "09:30 AM".
                        if (calendar.get(Calendar.AM_PM) == 0) {
                            amPm = "AM";
                        } else
                            amPm = "PM";

                        // The image row is added to the list before sending, so it shows even if
                        // the server never answers.
                        MessageFormat messageImg = new MessageFormat(Constantes.afiliado.getAfiliado_user(), bmp, "image", formatter.format(calendar.getTime()) + " " + amPm);
                        messageAdapter.add(messageImg);

                        //Obtengo el array en byte
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, data);
                        byte[] byteArray = data.toByteArray();

                        // The data-URI prefix holds a single comma, which is what the receiving
                        // handlers split on to get the Base64 body back; Base64.DEFAULT also
                        // inserts line breaks.
                        String imageEncoded = "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);

                        JSONObject infoImg = new JSONObject();
                        infoImg.put("rif", Constantes.afiliado.getAfiliado_rif());
                        infoImg.put("message", imageEncoded);
                        infoImg.put("userA_id", id_);
                        infoImg.put("room_id", room_id);
                        infoImg.put("name", Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user());
                        infoImg.put("terminal", Constantes.afiliado.getAfiliado_terminal());
                        infoImg.put("app", "UbiiC2P");
                        infoImg.put("typeM", "image");
                        // The payload is the same shape as a text message, with typeM set to
                        // "image" and the data URI as the message.
                        mSocket.emit("send-chat-message-img", infoImg);
                        myInput.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            });

            btn_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system picker for images in external storage; the chosen item
                    // comes back in onActivityResult with request code GALLERY.
                    Intent chooserIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(chooserIntent, GALLERY);
                }
            });


            mSocket.connect();

            Log.i("UBII", "initcomponents: " + mSocket.connected());

            // Announces this affiliate to the server; the server replies with
            // "user-connected-app", whose handler stores id_ and room_id.
            JSONObject user_info = new JSONObject();
            user_info.put("nameC", Constantes.afiliado.getAfiliado_nombre());
            user_info.put("user", Constantes.afiliado.getAfiliado_user());
            user_info.put("rif", Constantes.afiliado.getAfiliado_rif());
            user_info.put("terminal", Constantes.afiliado.getAfiliado_terminal());
            user_info.put("typeA", "UbiiC2P");
            mSocket.emit("new-user", user_info);

            // The six handlers registered here are the same six removed in both teardown paths.
            mSocket.on("user-connected-app", onNewUser);
            mSocket.on("chat-message-app", onNewMessage);
            mSocket.on("chat-message-welcome", onNewMessageM);
            mSocket.on("chat-message-img-app", onNewMessageImg);
            mSocket.on("messages-list-app", onMessagesList);
            mSocket.on("user-disconnected", onDisconnect);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {

        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }


    /**
     * super.onBackPressed() runs first, then the same emit, disconnect, unregister and restart
     * sequence as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            JSONObject user_disc = new JSONObject();
            user_disc.put("rif", Constantes.afiliado.getAfiliado_rif());
            user_disc.put("user", Constantes.afiliado.getAfiliado_user());
            mSocket.emit("disconnect-user", user_disc);
            mSocket.disconnect();
            mSocket.off("user-connected-app", onNewUser);
            mSocket.off("chat-message-app", onNewMessage);
            mSocket.off("chat-message-img-app", onNewMessageImg);
            mSocket.off("chat-message-welcome", onNewMessageM);
            mSocket.off("messages-list-app", onMessagesList);
            mSocket.off("user-disconnected", onDisconnect);
            Intent intent = new Intent(Activity_Help.this, Activity_Nav.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles only the gallery pick: a cancelled result or other request code does nothing, and a
     * null intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Loads the picked image at full size into a Bitmap; an unreadable URI throws
                    // IOException, which is logged and nothing is sent.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    formatter = new SimpleDateFormat("HH:mm");
                    calendar = Calendar.getInstance();
                    if (calendar.get(Calendar.AM_PM) == 0) {
                        amPm = "AM";
                    } else
                        amPm = "PM";
                    String userImg = Constantes.afiliado.getAfiliado_user();

                    // Local echo of the picked image, stamped with the current time in the same
                    // "HH:mm AM/PM" form as other sent items.
                    MessageFormat messageImg = new MessageFormat(userImg, bitmap, "image", formatter.format(calendar.getTime()) + " " + amPm);
                    messageAdapter.add(messageImg);

                    //Obtengo el array en byte
                    ByteArrayOutputStream data2 = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, data2);
                    byte[] byteArray = data2.toByteArray();

                    // Same data-URI encoding as the keyboard path, so both senders produce
                    // payloads the receive handlers can split on the comma.
                    String imageEncoded = "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
                    calendar = Calendar.getInstance();
                    formatter = new SimpleDateFormat("HH:mm");

                    JSONObject infoImg = new JSONObject();
                    infoImg.put("rif", Constantes.afiliado.getAfiliado_rif());
                    infoImg.put("message", imageEncoded);
                    infoImg.put("userA_id", id_);
                    infoImg.put("room_id", room_id);
                    infoImg.put("name", Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user());
                    infoImg.put("app", "UbiiC2P");
                    infoImg.put("terminal", Constantes.afiliado.getAfiliado_terminal());
                    infoImg.put("typeM", "image");

                    // Sent under "send-chat-message-img", the same event the keyboard image path
                    // uses.
                    mSocket.emit("send-chat-message-img", infoImg);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }


    /**
     * Sends the trimmed text from the input box; the View argument is not read.
     */
    public void sendMessage(View view) {
        try {
            Log.i("UBII", "sendMessage: ");

            String text = edt_message.getText().toString().trim();

            // Blank or whitespace-only input is dropped without clearing the box or sending
            // anything.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            // The box is cleared before the payload is built; text already holds the value to
            // send.
            edt_message.setText("");

            JSONObject message_obj = new JSONObject();
            message_obj.put("rif", Constantes.afiliado.getAfiliado_rif());
            message_obj.put("message", text);
            message_obj.put("userA_id", id_);
            message_obj.put("room_id", room_id);
            message_obj.put("terminal", Constantes.afiliado.getAfiliado_terminal());
            message_obj.put("name", Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user());
            message_obj.put("app", "UbiiC2P");
            message_obj.put("typeM", "text");
            calendar = Calendar.getInstance();
            formatter = new SimpleDateFormat("HH:mm");

            if (calendar.get(Calendar.AM_PM) == 0) {
                amPm = "AM";
            } else
                amPm = "PM";

            // The sender's own message is shown locally right away rather than waiting for the
            // server echo.
            MessageFormat messageC = new MessageFormat(null, Constantes.afiliado.getAfiliado_user(), text, "message", formatter.format(calendar.getTime()) + " " + amPm);
            messageAdapter.add(messageC);

            // Text goes out under "send-chat-message" with typeM "text", the same key
            // onMessagesList uses to tell text from images.
            mSocket.emit("send-chat-message", message_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the server ids for this user and shows a "connected" notice with an empty time label.
     */
    Emitter.Listener onNewUser = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks do not arrive on the main thread, so adapter and field updates are
            // posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("UBII", "run: PRueba2 " + args);
                        JSONObject data = (JSONObject) args[0];
                        String room = data.getString("room");

                        // Events for other rooms are ignored; the room key is rif, a hyphen and
                        // the user name.
                        if (room.equals(Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user())) {
                            // Only a payload with a non-null "id" updates id_ and room_id;
                            // otherwise the previous values stay.
                            if (!data.isNull("id")) {
                                id_ = data.getString("id");
                                room_id = data.getString("room_id");
                            }

                            MessageFormat messageC = new MessageFormat(null, data.getString("username") + " se ha conectado", null, "message", "");
                            messageAdapter.add(messageC);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Shows a "disconnected" notice, stamped with the local time, for a user leaving this
     * affiliate's room.
     */
    Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = (JSONObject) args[0];
                        String room = data.getString("room");

                        if (room.equals(Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user())) {
                            calendar = Calendar.getInstance();
                            formatter = new SimpleDateFormat("HH:mm");

                            if (calendar.get(Calendar.AM_PM) == 0) {
                                amPm = "AM";
                            } else
                                amPm = "PM";

                            MessageFormat messageC = new MessageFormat(null, data.getString("username") + " se ha desconectado", null, "message", formatter.format(calendar.getTime()) + " " + amPm);
                            messageAdapter.add(messageC);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Shows an incoming text message and then acknowledges it to the server.
     */
    Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("UBII", "run: " + args[0]);
                        JSONObject data = (JSONObject) args[0];
                        String room = data.getString("room");

                        if (room.equals(Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user())) {
                            String user = data.getString("username");
                            String message = data.getString("message");
                            String date = data.getString("messagesDatea");

                            Log.i("UBII", "run: " + date);
                            // The server date must have at least three space-separated tokens; the
                            // label keeps the second and third, so "d 10:15 PM" gives "10:15 PM".
                            String[] parts = date.split(" ");

                            // Received text uses the server time, not the local clock, unlike the
                            // sender's own echo.
                            MessageFormat message_obj = new MessageFormat(null, user, message, "message", parts[1] + " " + parts[2]);
                            messageAdapter.add(message_obj);

                            // Acknowledges receipt with "check-message", naming the message by its
                            // "messageid" and the other party by "messageUserWid".
                            JSONObject checkm = new JSONObject();
                            checkm.put("rif", Constantes.afiliado.getAfiliado_rif());
                            checkm.put("userA_id", id_);
                            checkm.put("userW_id", data.getString("messageUserWid"));
                            checkm.put("terminal", Constantes.afiliado.getAfiliado_terminal());
                            checkm.put("_id", data.getString("messageid"));
                            checkm.put("app", "UbiiC2P");
                            mSocket.emit("check-message", checkm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Registered for "chat-message-welcome" but only logs the arguments; nothing is shown.
     */
    Emitter.Listener onNewMessageM = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("UBII", "run: PRueba " + args);
                }
            });
        }
    };

    /**
     * Decodes an incoming image from its data URI, shows it, and acknowledges it like a text
     * message.
     */
    Emitter.Listener onNewMessageImg = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = (JSONObject) args[0];
                        String room = data.getString("room");
                        if (room.equals((Constantes.afiliado.getAfiliado_rif() + "-" + Constantes.afiliado.getAfiliado_user()))) {

                            String user = data.getString("username");
                            String message = data.getString("message");
                            String date = data.getString("messagesDatea");
                            String[] parts = date.split(" ");
                            // Splitting on the comma drops the data-URI prefix; index 1 is the
                            // Base64 body.
                            byte[] decodedString = Base64.decode(message.split(",")[1], Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            calendar = Calendar.getInstance();
                            formatter = new SimpleDateFormat("HH:mm");
                            if (calendar.get(Calendar.AM_PM) == 0) {
                                amPm = "AM";
                            } else
                                amPm = "PM";

                            // The time label comes from the server date. The calendar and amPm
                            // computed just above only update the shared fields.
                            MessageFormat message_obj_r = new MessageFormat(user, decodedByte, "imageS", parts[1] + " " + parts[2]);
                            // Live received images use type "imageS", while history images in
                            // onMessagesList use "image".
                            messageAdapter.add(message_obj_r);
                            // The acknowledgement carries the same fields as the one in
                            // onNewMessage.
                            JSONObject checkm = new JSONObject();
                            checkm.put("rif", Constantes.afiliado.getAfiliado_rif());
                            checkm.put("userA_id", id_);
                            checkm.put("terminal", Constantes.afiliado.getAfiliado_terminal());
                            checkm.put("userW_id", data.getString("messageUserWid"));
                            checkm.put("_id", data.getString("messageid"));
                            checkm.put("app", "UbiiC2P");
                            mSocket.emit("check-message", checkm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Rebuilds the conversation from a JSON array of stored messages, with no room check.
     */
    Emitter.Listener onMessagesList = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("UBII", "run: " + args[0]);
                        String date;
                        // Each entry has "createdA", "typeM", "sendUsername" and "message"; the
                        // date is split the same way as live messages.
                        JSONArray data = (JSONArray) args[0];
                        // Runs from the last index down to 0, so entries are added in reverse
                        // array order.
                        for (int i = data.length() - 1; i >= 0; i--) {
                            Log.i("UBII", "run: " + data.get(i));
                            date = data.getJSONObject(i).getString("createdA");
                            Log.i("UBII", "run: " + date);
                            String[] parts = date.split(" ");
                            // Only typeM "text" is shown as text; any other value is decoded as a
                            // data-URI image.
                            if (data.getJSONObject(i).getString("typeM").equals("text")) {

                                MessageFormat message_obj_r = new MessageFormat(null, data.getJSONObject(i).getString("sendUsername"), data.getJSONObject(i).getString("message"), "message", parts[1] + " " + parts[2]);
                                messageAdapter.add(message_obj_r);
                            } else {
                                // Same prefix strip as live images: the Base64 body after the
                                // comma becomes a Bitmap.
                                byte[] decodedString2 = Base64.decode(data.getJSONObject(i).getString("message").split(",")[1], Base64.DEFAULT);
                                Bitmap decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);

                                // History images carry the sender name from "sendUsername" and the
                                // server time label.
                                MessageFormat message_obj_r = new MessageFormat(data.getJSONObject(i).getString("sendUsername"), decodedByte2, "image", parts[1] + " " + parts[2]);
                                messageAdapter.add(message_obj_r);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
