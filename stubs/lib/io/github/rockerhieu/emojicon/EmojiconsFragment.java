// Stand-in for emojicon's EmojiconsFragment (io.github.rockerhieu:emojicon, served only as a
// support-library build), on androidx, with the member of the app's customised copy:
// newInstance(boolean, SingleCallback), whose callback gets each clicked emoji after the host's
// OnEmojiconClickedListener. The panel is one EmojiconGridFragment above a backspace key that
// calls the activity's OnEmojiconBackspaceClickedListener. Emoji are shown with the system font,
// so useSystemDefault changes nothing here.
package io.github.rockerhieu.emojicon;

import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.utils.SingleCallback;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    // A fixed id, so a restored child grid fragment finds its container again.
    private static final int GRID_CONTAINER_ID = 0x0e0e0001;

    private SingleCallback<Emojicon> callback;

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean("useSystemDefaults", useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    public static EmojiconsFragment newInstance(boolean useSystemDefault, SingleCallback callback) {
        EmojiconsFragment fragment = newInstance(useSystemDefault);
        fragment.callback = callback;
        return fragment;
    }

    /** Inserts the emoji at the cursor, replacing any selected text. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    /** Deletes the selection, or the character (code point) before the cursor. */
    public static void backspace(EditText editText) {
        // This edits the Editable directly, whereas the library's backspace dispatches a
        // KEYCODE_DEL key event to the EditText, so key listeners on the field see nothing here.
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout gridContainer = new FrameLayout(inflater.getContext());
        gridContainer.setId(GRID_CONTAINER_ID);
        root.addView(gridContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView backspace = new TextView(inflater.getContext());
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        backspace.setPadding(pad, pad, pad, pad);
        // Each tap makes one call here, whereas the library's backspace key keeps repeating while
        // it is held down.
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        root.addView(backspace, lp);

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(GRID_CONTAINER_ID, new EmojiconGridFragment())
                    .commit();
        }
        return root;
    }

    void emojiconClicked(Emojicon emojicon) {
        if (callback != null) {
            callback.onResult(emojicon);
        }
    }
}
