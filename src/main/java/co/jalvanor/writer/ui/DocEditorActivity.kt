/*
 * Hosts a document editor fragment in a full-screen window whose action bar holds an editable
 * title. onCreate hides the status bar, links the title editor to the activity title, and then
 * builds the fragment from the launching intent or, after recreation, finds the one the fragment
 * manager restored. Font, size and theme events arrive through EventBus between the register at
 * the end of onCreate and the unregister in onDestroy. onDestroy also clears input method manager
 * fields that still point at this activity.
 */
package co.jalvanor.writer.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.ActionMode
import base.BaseActivity
import co.jalvanor.writer.EasyApp
import co.jalvanor.writer.R
import co.jalvanor.writer.event.EventUpdateTextFont
import co.jalvanor.writer.event.EventUpdateTextSize
import co.jalvanor.writer.event.EventUpdateTheme
import databinding.DocEditorActivityBinding
import java.lang.reflect.Field
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listeners.GlobalLayoutListener
import listeners.ToggleClickListener
import org.greenrobot.eventbus.EventBus
import settings.StoragePaths
import timber.log.Timber
import org.greenrobot.eventbus.Subscribe
import ui.dialog.DocEditorFragment

class DocEditorActivity : BaseActivity() {

	lateinit var binding: DocEditorActivityBinding

	/**
	 * Set in onCreate; after recreation it is the instance the fragment manager restored, looked
	 * up by its container id.
	 */
	var fragment: DocEditorFragment? = null

	/**
	 * Last seen orientation, compared in onConfigurationChanged so the menu is rebuilt only on a
	 * real change.
	 */
	var orientation = 0

	/**
	 * True between onSupportActionModeStarted and onSupportActionModeFinished.
	 */
	var inActionMode = false

	lateinit var inputMethodManager: InputMethodManager

	/**
	 * Custom action bar view; stays null when there is no support action bar.
	 */
	var titleEditor: EditText? = null

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		val decorView = window.decorView

		//隐藏状态栏

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			decorView.windowInsetsController?.apply {

				hide(WindowInsets.Type.statusBars())

				systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
			}

		} else {

			@Suppress("DEPRECATION")
			decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
		}

		binding = DocEditorActivityBinding.inflate(layoutInflater)

		setContentView(binding.root)

		inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

		orientation = resources.configuration.orientation

		supportActionBar?.apply {

			setDisplayShowCustomEnabled(true)

			setDisplayShowTitleEnabled(false)

			setCustomView(R.layout.title)

			setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM)

			// The cast assumes R.layout.title inflates to an EditText root; any other root throws
			// here.
			titleEditor = customView as EditText
		}

		titleEditor?.addTextChangedListener(object : TextWatcher {

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

			}

			// Each edit goes to updateTitle, which calls the base setTitle directly, so the text
			// is not written back into the editor and the watcher does not fire again.
			override fun afterTextChanged(s: Editable) {

				updateTitle(s.toString())
			}
		})

		binding.backButton.setOnClickListener(ToggleClickListener(this, 0))

		// The fragment is built only on a fresh start; after recreation the fragment manager has
		// already re-added it, and adding another would stack a second copy.
		if (null == savedInstanceState) {

			fragment = DocEditorFragment()

			val args = Bundle()

			intent?.apply {

				data?.apply {

					args.putParcelable("_uri", this)
				}

				// Action and type are stored only when the intent has extras, and putAll runs
				// after them, so an extra named _action or _type replaces those values.
				extras?.apply {

					args.putString("_action", action)

					args.putString("_type", type)

					args.putAll(this)
				}
			}

			fragment?.apply {

				arguments = args
			}

			supportFragmentManager.run {

				beginTransaction().apply {

					add(R.id.contentLayout, fragment!!, null)

				}.commit()
			}
		} else {

			fragment = supportFragmentManager.findFragmentById(R.id.contentLayout) as DocEditorFragment?
		}

		binding.root.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this))

		EventBus.getDefault().register(this)
	}

	/**
	 * Writing the title into the editor also fires its watcher, which passes the text once more to
	 * the base setTitle through updateTitle.
	 */
	override fun setTitle(title: CharSequence) {

		super.setTitle(title)

		titleEditor?.apply {

			setText(title)
		}
	}

	private fun updateTitle(title: CharSequence?) {

		super.setTitle(title)
	}

	override fun onSupportActionModeFinished(mode: ActionMode) {

		inActionMode = false
	}

	override fun onSupportActionModeStarted(mode: ActionMode) {

		inActionMode = true
	}

	@Subscribe
	fun onEventUpdateTextFont(event: EventUpdateTextFont) {

		fragment?.apply {

			// TextUtils.equals treats two nulls as equal, so the typeface is rebuilt only when the
			// family really changes.
			if (!TextUtils.equals(event.fontFamily, fontFamily)) {

				binding.contentTextView.typeface = Typeface.create(event.fontFamily, Typeface.NORMAL)

				fontFamily = event.fontFamily
			}
		}
	}

	@Subscribe
	fun onEventUpdateTextSize(event: EventUpdateTextSize) {

		fragment?.apply {

			// Sizes are compared exactly and applied in raw pixels.
			if (fontSize != event.fontSize) {

				binding.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, event.fontSize)

				fontSize = event.fontSize
			}
		}
	}

	@Subscribe
	fun onEventUpdateTheme(event: EventUpdateTheme) {

		StoragePaths.setState(this, StoragePaths.theme == 1)
	}

	override fun onBackPressed() {

		// super.onBackPressed runs whether or not fragment is null, since also is applied to the
		// nullable result of the safe call.
		fragment?.apply {

		}.also {

			super.onBackPressed()
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {

		super.onConfigurationChanged(newConfig)

		val newOrientation = newConfig.orientation

		if (newOrientation != orientation) {

			orientation = newOrientation

			invalidateOptionsMenu()
		}
	}

	@OptIn(DelicateCoroutinesApi::class)
	override fun onDestroy() {

		super.onDestroy()

		EventBus.getDefault().unregister(this)

		// Clears input method manager references to views of this activity so it can be collected.
		// The activity's own scope is cancelled by now, so the work runs outside it.
		GlobalScope.launch(Dispatchers.Main) {

			// Waits 100 ms before reading the fields, so this runs after onDestroy has returned.
			delay(100)

			val inputMethodManager = this@DocEditorActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

			// Each field has its own try block, so a field that is missing or inaccessible on a
			// given platform version is only logged and the other fields are still checked.
			for (name in arrayOf("mCurRootView", "mServedView", "mNextServedView")) {

				var field: Field? = null

				var fieldValue: Any? = null

				try {

					field = inputMethodManager.javaClass.getDeclaredField(name)

					if (!field.isAccessible) {

						field.isAccessible = true
					}

					fieldValue = field.get(inputMethodManager)

					if (fieldValue is View) {

						fieldValue = fieldValue.context

						// A field is cleared only when it holds a View whose context is an
						// instance of this activity's class or an EasyApp; other views are left in
						// place.
						if (this@DocEditorActivity.javaClass.isInstance(fieldValue) || fieldValue != null && fieldValue is EasyApp) {

							field.set(inputMethodManager, null)
						}
					}

				} catch (e: Throwable) {

					Timber.e(e)
				}
			}
		}
	}
}
