/*
 * Shows a dialog that asks for a folder name and creates that folder under a parent path. The
 * parent path travels in the arguments bundle, so a fragment recreated through the no-argument
 * constructor reads it back in onCreateDialog. That method also stores the EditText that onResume
 * and the OK listener later read. A TextWatcher re-checks the name on every edit and enables OK
 * only when the name has non-blank content. Pressing OK launches AddFolderTask in the
 * viewModelScope of the activity-scoped HomeViewModel rather than in a scope of this dialog.
 */
package ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.viewModelScope
import app.home.actions.HomeViewModel
import app.util.MainHandlerHolder
import co.jalvanor.writer.R
import kotlinx.coroutines.launch

/**
 * フォルダー追加ダイアログ。
 */
internal class AddFolderFragment() : DialogFragment() {
    companion object {
        private const val DEFAULT_FLAG = 0
    }

    /** 親フォルダー。再生成されたダイアログのために引数にも保持する。 */
    internal lateinit var parentPath: String

    /**
     * Only the bundle is written here; parentPath itself is set from it in onCreateDialog, so a
     * fresh dialog and a recreated one get the same path.
     */
    constructor(parentPath: String) : this() {
        arguments = Bundle().apply { putString("parent_path", parentPath) }
    }

    /** 名前を入力するビュー。 */
    internal lateinit var editText: EditText

    /**
     * ViewModel。
     */
    internal val viewModel: HomeViewModel by ViewModelLazy(
        HomeViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * ダイアログの表示に伴う処理。
     */
    override fun onResume() {
        super.onResume()

        // 少し待ってから EditTextにフォーカスを当てる。
        MainHandlerHolder.mainHandler.postDelayed(
            {
                editText.requestFocus()

                // キーボードを表示する。
                WindowCompat.getInsetsController(
                    requireDialog().window!!,
                    requireDialog().window!!.decorView
                ).show(WindowInsetsCompat.Type.ime())
            },
            200L
        )

        // OKボタンの有効状態を更新する。
        updateButtonState(name = editText.text.toString())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws NullPointerException if no parent_path argument was stored.
        parentPath = requireArguments().getString("parent_path")!!
        // レイアウトを取得する。
        val activity = this.activity
        // The view is inflated without a root because the AlertDialog gives it its parent through
        // setView.
        val view = LayoutInflater
            .from(activity)
            .inflate(R.layout.dialog_textinput, null, false)

        // 新しい名前を指定させる。
        val editText = view.findViewById<EditText>(R.id.edit_text)!!
        editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Runs after every edit, so the OK button follows the current text.
                override fun afterTextChanged(s: Editable) {
                    // テキストが変更された時の処理。
                    updateButtonState(name = s.toString())
                }
            }
        )
        this.editText = editText

        // ダイアログとして返す。
        return AlertDialog.Builder(activity)
            .setTitle(R.string.home_folderNameInputTitle)
            .setView(view)
            .setNegativeButton(R.string.confirm_negativeButtonLabel, null)
            .setPositiveButton(R.string.confirm_positiveButtonLabel, OkClickListener())
            .create()
    }

    /**
     * OKボタンの有効状態を更新する。
     *
     * @param name フォルダー名
     */
    private fun updateButtonState(name: String) {
        val dialog = this.dialog as AlertDialog
        // getButton returns null until the AlertDialog has created its buttons, so early calls
        // change nothing.
        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        // フォルダー名が空欄の場合、OKボタンを無効にする。
        if (okButton != null) {
            // The trim removes every character up to ' ', spaces and control characters alike: '
            // ' disables OK, while ' a ' enables it.
            okButton.isEnabled = !TextUtils.isEmpty(name.trim { it <= ' ' })
        }
    }

    /**
     * OKボタンがクリックされた時の処理。
     */
    private inner class OkClickListener : DialogInterface.OnClickListener {
        /**
         * The name is read from the EditText at click time, not from the last watcher call.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            // フォルダーを作成する。
            viewModel.viewModelScope.launch {
                // Builds the task and runs it at once through its invoke operator.
                AddFolderTask(
                    fragment = this@AddFolderFragment,
                    parentPath = parentPath,
                    name = editText.text.toString()
                )()
            }
        }
    }
}
