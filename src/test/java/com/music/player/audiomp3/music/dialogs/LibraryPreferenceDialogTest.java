package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.model.CategoryInfo;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPreferenceDialogTest {

    private static CheckBox row(MaterialDialog dialog, int position) {
        RecyclerView list = (RecyclerView) dialog.getCustomView();
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void hiddenTabsAreSavedOnOkAndShownAgain() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MaterialDialog dialog = PlaylistDialogsTest.show(activity, LibraryPreferenceDialog.newInstance());
        assertEquals("Album", row(dialog, 0).getText().toString());
        assertEquals("Songs", row(dialog, 2).getText().toString());
        row(dialog, 2).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        List<CategoryInfo> saved = PreferenceUtil.getInstance(activity).getLibraryCategoryInfos();
        assertEquals(9, saved.size());
        assertEquals(CategoryInfo.Category.SONGS, saved.get(2).category);
        assertFalse(saved.get(2).visible);
        assertEquals(8, saved.stream().filter(info -> info.visible).count());
        assertFalse(row(PlaylistDialogsTest.show(activity, LibraryPreferenceDialog.newInstance()), 2).isChecked());
    }
}
