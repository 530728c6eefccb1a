/*
 * An edit text that tells the keyboard it accepts PNG, GIF and JPEG content. It wraps its input
 * connection so that content the keyboard commits reaches the listener. With no listener set, the
 * content is declined by returning false.
 */
package com.eldenia.c2pVenezolano.Views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Chat input that also accepts images committed by the keyboard (stickers, GIFs) and hands them to
 * the listener set with setKeyBoardInputCallbackListener.
 */
public class EditTextChat extends AppCompatEditText {

    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }

    /**
     * Null until it is set, and while null every committed image is declined.
     */
    private KeyBoardInputCallbackListener keyBoardInputCallbackListener;

    public EditTextChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardInputCallbackListener(KeyBoardInputCallbackListener keyBoardInputCallbackListener) {
        this.keyBoardInputCallbackListener = keyBoardInputCallbackListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        // The accepted types are written into editorInfo, from which keyboards read what they may
        // commit to this field.
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/png", "image/gif", "image/jpeg"});
        return InputConnectionCompat.createWrapper(inputConnection, editorInfo, new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                if (keyBoardInputCallbackListener == null) {
                    return false;
                }
                // From API 25 the keyboard only lends the content URI; reading it needs this grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    // If the read grant cannot be obtained, the content is declined instead of
                    // being passed on unreadable.
                    try {
                        inputContentInfo.requestPermission();
                    } catch (Exception e) {
                        return false;
                    }
                }
                keyBoardInputCallbackListener.onCommitContent(inputContentInfo, flags, opts);
                // Returning true tells the keyboard the content was consumed.
                return true;
            }
        });
    }
}
