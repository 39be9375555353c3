/*
 * Shows one confirmation dialog for a chosen backup file, built from a single shared layout whose
 * unused parts are hidden for each mode. The constructor compares the option against the mode
 * constants on BackupRestoreActivity, hides the views that mode does not use and passes the view
 * to the matching init method. Each init method fills the layout and wraps it in a
 * SweetAlertDialog that touching outside does not close. On confirm it reports the mode and the
 * backup to the listener before dismissing. Results reach the caller only through
 * BackupOptionsListener.
 */
package in.dalvidex.scoreboard.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.BackupRestoreActivity;
import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.model.BackupFileModel;
import in.dalvidex.scoreboard.util.Util;

public class BackupOptionsDialog {

    /**
     * Kept so the init methods can build the dialog and load strings after the constructor has
     * chosen a mode.
     */
    private Context context;

    /**
     * Initiate the backup options dialog, handle all three options here
     * (rename, restore and delete)
     */
    public BackupOptionsDialog(Context context, int option, BackupFileModel backup, final BackupOptionsListener listener) {
        this.context = context;
        // Inflated without a parent because it becomes the dialog's custom view; all three modes
        // share this one layout.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_backup_options, null);
        BaseApplication.loadFonts(dialogView);
        // An option value that matches none of the three modes inflates the layout but never shows
        // a dialog.
        if (option == BackupRestoreActivity.MODE_DELETE) {
            dialogView.findViewById(R.id.tv_backup_restore_message).setVisibility(View.GONE);
            dialogView.findViewById(R.id.et_backup_rename).setVisibility(View.GONE);
            initDeleteDialog(dialogView, backup, listener);
        } else if (option == BackupRestoreActivity.MODE_RENAME) {
            dialogView.findViewById(R.id.tv_backup_restore_message).setVisibility(View.GONE);
            dialogView.findViewById(R.id.view_delete_backup).setVisibility(View.GONE);
            initRenameDialog(dialogView, backup, listener);
        } else if (option == BackupRestoreActivity.MODE_RESTORE) {
            dialogView.findViewById(R.id.et_backup_rename).setVisibility(View.GONE);
            dialogView.findViewById(R.id.view_delete_backup).setVisibility(View.GONE);
            initRestoreDialog(dialogView, backup, listener);
        }
    }

    /**
     * Initiate the deletion dialog for Backups
     */
    private void initDeleteDialog(View dialogView, final BackupFileModel backup, final BackupOptionsListener listener) {
        // The delete dialog shows a file icon, the backup name and a size-and-time line that Util
        // formats from the model's size and creation time.
        ImageView fileIcon = dialogView.findViewById(R.id.iv_file_type);
        fileIcon.setImageResource(R.drawable.ic_file);
        ((TextView)dialogView.findViewById(R.id.tv_backup_file_name)).setText(backup._name);
        ((TextView)dialogView.findViewById(R.id.tv_backup_file_time)).setText(Util.getBackupFileSizeAndTime(backup._size, backup._createTime));
        SweetAlertDialog prgDeleteBackup = new SweetAlertDialog(context);
        prgDeleteBackup.setTitleText(context.getString(R.string.delete_backup))
                .setCustomView(dialogView)
                 .setConfirmText(context.getString(R.string.delete))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // A null listener is allowed; confirming then only closes the dialog.
                        if (listener != null)
                            listener.onOptionBackup(BackupRestoreActivity.MODE_DELETE, backup);
                        sDialog.dismissWithAnimation();
                    }
                });
        // Touching outside the dialog does not close it.
        prgDeleteBackup.setCanceledOnTouchOutside(false);
        prgDeleteBackup.show();
    }

    /**
     * Initiate the rename dialog for Backups
     */
    private void initRenameDialog(final View dialogView, final BackupFileModel backup, final BackupOptionsListener listener) {
        // Prefilled with the current name and focused, so the user edits the existing name in
        // place.
        final AppCompatEditText renameEt = dialogView.findViewById(R.id.et_backup_rename);
        renameEt.setText(backup._name);
        SweetAlertDialog prgRenameBackup = new SweetAlertDialog(context);
        renameEt.requestFocus();
        prgRenameBackup.setCustomView(dialogView)
                .setConfirmText(context.getString(R.string.rename))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirm acts only when the text is non-empty and differs from the
                        // current name; otherwise nothing happens and the dialog stays open. For
                        // example, leaving "backup1" unchanged and pressing Rename does nothing,
                        // and so does clearing the field.
                        if (!TextUtils.isEmpty(renameEt.getText()) && !backup._name.equals(renameEt.getText().toString())) {
                            // The model is changed in place before the listener runs, so the
                            // listener receives the backup already holding the new name.
                            backup._name = renameEt.getText().toString();
                            Util.log("Alex : new name in dialog: "+backup._name);
                            if (listener != null)
                                listener.onOptionBackup(BackupRestoreActivity.MODE_RENAME, backup);
                            sDialog.dismissWithAnimation();
                        }
                    }
                });
        prgRenameBackup.setCanceledOnTouchOutside(false);
        prgRenameBackup.show();
    }

    /**
     * Initiate the restore dialog for Backups
     */
    private void initRestoreDialog(View dialogView, final BackupFileModel backup, final BackupOptionsListener listener) {
        // The warning and the confirmation question are joined with a newline into a single
        // message.
        String restoreMsg = context.getString(R.string.restore_warn)+"\n"+context.getString(R.string.restore_sure);
        ((TextView)dialogView.findViewById(R.id.tv_backup_restore_message)).setText(restoreMsg);

        final SweetAlertDialog prgRestoreBackup = new SweetAlertDialog(context);
        prgRestoreBackup.setTitleText(context.getString(R.string.restore_backup))
                .setCustomView(dialogView)
                .setConfirmText(context.getString(R.string.restore))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (listener != null)
                            listener.onOptionBackup(BackupRestoreActivity.MODE_RESTORE, backup);
                        sDialog.dismissWithAnimation();
                    }
                });
        prgRestoreBackup.setCanceledOnTouchOutside(false);
        prgRestoreBackup.show();
    }

    /**
     * Callback for a confirmed action. optionValue is one of the MODE_ constants on
     * BackupRestoreActivity, and backup is the model the dialog was opened with. For a rename,
     * that model already carries the new name.
     */
    public interface BackupOptionsListener {
        void onOptionBackup(int optionValue, BackupFileModel backup);
    }
}
