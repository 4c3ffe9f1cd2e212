/*
 * Home screen that lists documents folder by folder, keeping navigation as a PathStack whose top
 * entry (peek) is the folder on show. Opening a folder pushes onto the stack, while Back and the
 * action bar spinner pop it; each path then goes through refreshFolderView, which tells the
 * attached DirListFragment to browse or search and rebuilds the spinner and options menu. Search
 * state lives in the searching flag and the query string, and onPrepareOptionsMenu replays it onto
 * the SearchView each time the menu is invalidated. On API 23 and up, the storage permission flow
 * decides whether the add button shows and whether the welcome document is copied. A billing
 * helper is bound in onCreate and torn down by hand in onDestroy.
 */
package co.jalvanor.writer.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.view.FileUtils;
import org.apache.commons.io.IOUtils;
import app.document.Document;
import app.document.PathStack;
import base.BaseActivity;
import settings.StoragePaths;
import timber.log.Timber;
import co.jalvanor.writer.EasyApp;
import co.jalvanor.writer.R;
import co.jalvanor.writer.Tracker;
import co.jalvanor.writer.billing.BillingHelper;
import co.jalvanor.writer.billing.BillingManager;
import co.jalvanor.writer.billing.BillingResult;
import co.jalvanor.writer.billing.KeyCodec;
import co.jalvanor.writer.model.Prefs;
import co.jalvanor.writer.ui.fragment.DirListFragment;
import co.jalvanor.writer.ui.fragment.LockerDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class DirListActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, DirListFragment.Callbacks {

  static final String TAG = "Jalvanor." + DirListActivity.class.getSimpleName();

  /**
   * searching is true while the search view is expanded or a query has been submitted. The two
   * restore flags mark that the next close or collapse callback was caused by onPrepareOptionsMenu
   * itself, so that callback must keep the query and must not reload the list.
   */
  boolean searching, restoreOnSearchClose, restoreOnSearchCollapse;

  /**
   * Last submitted search text. When it is non-empty, refreshFolderView searches instead of
   * browsing, and onPrepareOptionsMenu re-expands the search view with it. It is saved and
   * restored with the folder stack.
   */
  String query;
  public BillingHelper billingHelper;
  SearchView searchView;
  /**
   * Set only through onFragmentAttached. It stays null until the list fragment attaches, and it is
   * type-checked before every use.
   */
  private Fragment listFragment;
  private Spinner folderSpinner;
  private View mainView;
  /**
   * Last seen orientation, so that the spinner is rebuilt only when the orientation really
   * changes.
   */
  private int orientation;
  private FloatingActionButton floatingActionButton;
  private MenuItem nightItem, newFolderItem, donateItem;
  private Snackbar permissionSnackbar;
  /**
   * Counts runtime permission requests. With values 0 to 3 a request is made, so at most four are
   * made; from the second one on, the settings snackbar is also shown.
   */
  private int permissionRequests = 0;
  /**
   * The app root directory is added first and stays as the last entry. Back and spinner selection
   * never pop below one entry, so peek always has a folder.
   */
  private PathStack folderStack;
  /**
   * Spinner positions run from the home folder at 0 to the current folder at getCount()-1, which
   * mirrors the stack's index order. For example, with 3 entries, position 0 reads index 2 and
   * position 2 reads index 0.
   */
  private BaseAdapter folderAdapter = new BaseAdapter() {
    @Override
    public int getCount() {
      return folderStack.size();
    }

    private String folderAt(int position) {
      return folderStack.get(folderStack.size() - position - 1);
    }

    @Override
    public Object getItem(int position) {
      return folderAt(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are recycled, so inflation happens only when no view is passed in. The collapsed
      // spinner shows only the last path segment of the selected folder.
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_subdir_title, parent, false);
      }
      ((TextView) convertView.findViewById(android.R.id.title))
          .setText(new File(folderAt(position)).getName());
      return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_subdir, parent, false);
      }
      ImageView dir = (ImageView) convertView.findViewById(R.id.subdir);
      TextView title = (TextView) convertView.findViewById(android.R.id.title);
      // Position 0 is the root, shown with the home label and without the subfolder icon. Deeper
      // entries show their folder name with the icon.
      if (position == 0) {
        dir.setVisibility(View.GONE);
        title.setText(R.string.home_folder);
      } else {
        dir.setVisibility(View.VISIBLE);
        title.setText(new File(folderAt(position)).getName());
      }
      return convertView;
    }
  };
  /**
   * Set just before a programmatic setSelection, so that the onItemSelected callback it triggers
   * is swallowed and does not pop the stack.
   */
  private boolean spinnerSelecting;
  private AdapterView.OnItemSelectedListener folderSelectionListener =
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          if (spinnerSelecting) {
            spinnerSelecting = false;
          } else {
            // Pops until position+1 entries remain. For example, with 4 entries, choosing position
            // 1 pops twice, leaving the root and its first subfolder. Choosing the current (last)
            // position pops nothing but still refreshes.
            while (folderStack.size() > position + 1) {
              folderStack.pop();
            }
            refreshFolderView();
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dir_list);

    final Configuration configuration = getResources().getConfiguration();
    orientation = configuration.orientation;

    // After recreation, the saved stack and query are brought back. On a fresh start the stack
    // holds only the app root.
    if (savedInstanceState != null && savedInstanceState.containsKey("folder_stack")) {
      // A parcelled list comes back as an ArrayList, so its entries are copied into a new stack.
      folderStack = new PathStack();
      // The saved value is cast unchecked to a list of path strings, matching what
      // onSaveInstanceState stores.
      folderStack.addAll((List<String>) savedInstanceState.getSerializable("folder_stack"));
      query = savedInstanceState.getString("query", null);
    } else {
      folderStack = new PathStack();
      folderStack.add(FileUtils.getAppRootDir());
    }

    final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    // The spinner is the action bar's custom view. It starts hidden and is shown by
    // updateFolderSpinner only when the stack is deeper than the root.
    actionBar.setCustomView(R.layout.action_bar_title_spinner);
    actionBar.setDisplayShowCustomEnabled(true);
    folderSpinner = (Spinner) actionBar.getCustomView();
    folderSpinner.setVisibility(View.GONE);
    folderSpinner.setOnItemSelectedListener(folderSelectionListener);

    floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
    floatingActionButton.setOnClickListener(this);
    floatingActionButton.setOnLongClickListener(this);

    mainView = findViewById(R.id.main);

    // On API 23 and up, copying the welcome document waits for the grant and happens later in
    // onRequestPermissionsResult or onActivityResult.
    requestStoragePermission();

    // without runtime permissions storage is already accessible
    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
      copyWelcomeDoc();
    }

    // The helper is built from the key string, which is URL-decoded and then passed through
    // KeyCodec.decode. Debug logging is turned off, and binding to the billing service starts
    // here. The setup result arrives asynchronously through setupListener.
    if (BillingManager.isSupported(this)) {
      billingHelper = new BillingHelper(this,
              KeyCodec.decode(Uri.decode("Z%5E%5EU%5E%7DVYUp%7Cf%7F%7C~P.%60'UVFRQVVXTVF%2FVZ%5E%5EUTp%5CTVFRVpRopq%26N%258%3CZ%22%60F%23~m%7D%23VzQzqo'%5DMc%26e%3Cp%2FR8g%5BGOtXB%7D%7BZA8%25%7Bs%26usNA%40%5CePp%5Cu!_r%7B!.%7Fr%20%2F'vO%60o%5EoGQCYMDB%60n%5BtsctR%7FA%2Fscd%5Drg%7Bf%60u.8Z_.S'%7C%5EYu_xuUg%2F%22%5EE~CvNBPA_O!yrvyCAFyT%60nzS%23oV%25%3C%25RvvdXx%2FsGpR.Y%7BVBVQq%228t'nX%5Bn%5EDBTz!ts'y~o%3C%40EB.%5CEtBSabB%25%24pFUZ%5BfCAU%5B%3CnQrPF%7CE%2Fu%22c8.ta..Bs%3C8qUN%3CbpB%25c%5E%24baxP%23TG%26%5D%7CSgG%5BZ%7B%2F%7CpDXS_%25QQ%7BNrB%228OeN%20'%60rsf%7FeXPaDp.yZ%40%7F%3Cb~%22%7Fy%7FMT%5COv%7DYMdOyENx%24%2FZUV%5DoA_%7FT%23%40%60%5ESVFVU")));
      BillingHelper helper = billingHelper;
      helper.checkNotDisposed();
      helper.debugLog = false;
      BillingHelper.OnSetupFinishedListener setupListener = new BillingHelper.OnSetupFinishedListener() {
        @Override
        public void onSetupFinished(BillingResult result) {
          if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Timber.tag(TAG).e("Problem setting up In-app Billing: " + result);
            return;
          }

          // onDestroy may already have nulled the field before setup finishes, so the helper is
          // registered with BillingManager only if the activity still holds it.
          if (billingHelper != null) {
            BillingManager.getInstance().setHelper(billingHelper);
          }
        }
      };
      helper.checkNotDisposed();
      // A helper that has already completed setup cannot be set up again, and the attempt fails
      // loudly.
      if (helper.setupDone) {
        throw new IllegalStateException("IAB helper is already set up.");
      }
      // bind to the Play billing service, or report that it is missing
      helper.serviceConnection = new BillingHelper.SetupConnection(helper, setupListener);
      Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      serviceIntent.setPackage("com.android.vending");
      // Binds only if some service answers the intent. Otherwise the listener is called at once
      // with a failure result (code 3), which only logs.
      if (!helper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
        helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
      } else {
        setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker.logHomeEvent(this, "enter");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Teardown order matters: unbinding runs while context and serviceConnection are still set,
    // then every reference is cleared and the helper is marked disposed. Any exception, such as
    // unbinding a connection that was never bound, is swallowed, so the field is always nulled.
    if (billingHelper != null) {
      try {
        BillingHelper helper = billingHelper;
        helper.setupDone = false;
        if (helper.serviceConnection != null && helper.context != null) {
          helper.context.unbindService(helper.serviceConnection);
        }
        helper.disposed = true;
        helper.context = null;
        helper.serviceConnection = null;
        helper.service = null;
        helper.listener = null;
      } catch (Exception ignored) {
      }
      billingHelper = null;
    }
  }

  private void copyWelcomeDoc() {
    // A welcome time of 0 means this has never run. The time is saved before extraction, so the
    // welcome document is attempted only once even if copying fails. The editor opens only if the
    // file now exists.
    if (Prefs.getWelcomeTime(this) == 0) {
      Prefs.saveWelcomeTime(this);
      final String welcome = extractWelcomeFile();
      if (welcome != null && FileUtils.isExistingFile(new File(welcome))) {
        openDocEditor(welcome);
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean hasStoragePermission() {
    // Below API 23 this is always true. Otherwise both read and write must be granted; && binds
    // tighter than ||, so the check reads as !M || (read && write).
    return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void requestStoragePermission() {
    // Count trace: at 0 a request is made with no snackbar and the count becomes 1. At 1, 2 and 3
    // each request also shows the snackbar. At 4 only an error is logged.
    if (permissionRequests > 3) {
      Timber.tag(TAG).e("Requested Permissions 3 times !!!!");
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
      // Request code 111 is matched in onRequestPermissionsResult.
      requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
      if (permissionRequests++ > 0) {
        showPermissionSnackbar();
      }
    }
  }

  private void showPermissionSnackbar() {
    // The snackbar is built once and reused. The bold span covers the first appName.length()
    // characters, so it lands on the app name only when the formatted message begins with it.
    if (permissionSnackbar == null) {
      String appName = getString(R.string.app_name);
      SpannableStringBuilder builder = new SpannableStringBuilder(
          getString(R.string.toast_request_permissions, appName));
      builder.setSpan(new StyleSpan(Typeface.BOLD), 0, appName.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      permissionSnackbar = Snackbar.make(mainView, builder, Snackbar.LENGTH_INDEFINITE);
      View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            final Intent intent =
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            // Request code 222 brings the user back to onActivityResult, which checks the
            // permission again.
            startActivityForResult(intent, 222);
          } catch (ActivityNotFoundException e) {
            Timber.tag(TAG).e(e.toString());
          }
        }
      };
      // action button that opens the app's system settings
      permissionSnackbar.setAction(R.string.action_settings, settingsListener);
      permissionSnackbar.setActionTextColor(Color.RED);
    }
    // Prevents queuing the same indefinite snackbar twice.
    if (!permissionSnackbar.isShownOrQueued()) {
      // hand the snackbar to the snackbar manager to be shown
      permissionSnackbar.show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 111:
        // On a denial the add button is hidden and the request repeats, subject to the request
        // count. An empty result, as from a cancelled dialog, falls to the else branch, which
        // checks the real permission state.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          floatingActionButton.setVisibility(View.GONE);
          requestStoragePermission();
        } else {
          if (hasStoragePermission()) {
            floatingActionButton.setVisibility(View.VISIBLE);
            if (permissionSnackbar != null && permissionSnackbar.isShownOrQueued()) {
              permissionSnackbar.dismiss();
            }
            copyWelcomeDoc();
          }
        }
        // The item is null until onCreateOptionsMenu has run.
        if (newFolderItem != null) {
          newFolderItem.setVisible(hasStoragePermission());
        }
        break;
      default:
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Coming back from the app's system settings, the permission is checked again because the
      // user may have changed it there. All other request codes are passed to the billing helper,
      // if there is one.
      case 222:
        if (hasStoragePermission()) {
          floatingActionButton.setVisibility(View.VISIBLE);
          copyWelcomeDoc();
          newFolderItem.setVisible(true);

          Tracker.logPermissionEvent(this, String.valueOf(false));
        } else {
          showPermissionSnackbar();

          Tracker.logPermissionEvent(this, String.valueOf(true));
        }
        break;
      default:
        if (billingHelper != null) {
          billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
  }

  /**
   * While searching, or when only the root is on the stack, the plain title shows and the spinner
   * is hidden and detached. Otherwise the spinner replaces the title.
   */
  final void updateFolderSpinner() {
    if (searching) {
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      folderSpinner.setVisibility(View.GONE);
      folderSpinner.setAdapter(null);
    } else if (folderStack.size() <= 1) {//only root, no need spinner
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      folderSpinner.setVisibility(View.GONE);
      folderSpinner.setAdapter(null);
    } else {
      getSupportActionBar().setTitle((CharSequence) null);
      folderSpinner.setVisibility(View.VISIBLE);
      folderSpinner.setAdapter(folderAdapter);
      // The flag is raised before setSelection so the resulting callback is ignored. Selecting
      // getCount()-1 points the spinner at the current folder.
      spinnerSelecting = true;
      folderSpinner.setSelection(folderAdapter.getCount() - 1);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate, which copies the entries into a new PathStack.
    outState.putSerializable("folder_stack", folderStack);
    outState.putString("query", query);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The restored stack may be deeper than the root, so the spinner is rebuilt to match it.
    updateFolderSpinner();
  }

  public final String getCurrentFolder() {
    return folderStack.peek();
  }

  private String extractWelcomeFile() {
    // Copies the welcome asset into the app root directory only if the destination is missing; an
    // existing file is reused as is. Returns the absolute path, or null when the copy throws
    // IOException. The output stream closes in the inner finally, before the input closes in the
    // outer one.
    File file = new File(FileUtils.getAppRootDir(), getString(R.string.welcome_dest));
    if (!file.exists()) {
      InputStream input = null;
      try {
        input = getResources().getAssets().open(getString(R.string.welcome_src));
        FileOutputStream output = FileUtils.openOutputStream(file);
        try {
          IOUtils.copy(input, output);
        } finally {
          IOUtils.closeQuietly(output);
        }
        return file.getAbsolutePath();
      } catch (IOException e) {
        Timber.tag(TAG).e("IOException: ");
        return null;
      } finally {
        IOUtils.closeQuietly(input);
      }
    } else {
      return file.getAbsolutePath();
    }
  }

  @Override
  public void onBackPressed() {
    // Back first leaves search mode, then pops one folder level, and only at the root leaves the
    // activity and starts the app's async cleanup.
    if (searching) {
      searching = false;
      query = null;
      searchView.setIconified(true);
    } else {
      getCurrentFolder();
      if (folderStack.size() > 1) {
        folderStack.pop();
        refreshFolderView();
      } else {
        super.onBackPressed();
        EasyApp.performAsyncCleanUp();
      }
    }
  }

  @Override
  public final void onFragmentAttached(Fragment fragment) {
    listFragment = fragment;
  }

  @Override
  public final void onDocumentSelected(Document doc) {
    // Only this mime type string counts as a directory and is pushed onto the stack. Every other
    // document opens in the editor.
    if (TextUtils.equals(doc.mimeType, "vnd.android.document/directory")) {
      pushFolder(doc.getFilePath());
    } else {
      openDocEditor(doc.getFilePath());
    }
  }

  public final void pushFolder(String path) {
    folderStack.push(path);
    refreshFolderView();
  }

  private void openDocEditor(String fileFullPath) {
    // A null or empty path is ignored, and no activity is started.
    if (!TextUtils.isEmpty(fileFullPath)) {
      Intent intent = new Intent(this, DocEditorActivity.class);
      intent.setAction(Intent.ACTION_EDIT);
      intent.setData(Uri.fromFile(new File(fileFullPath)));
      intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      startActivity(intent);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Other configuration changes leave the spinner alone.
    if (newConfig.orientation != orientation) {
      orientation = newConfig.orientation;
      updateFolderSpinner();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.doc_list, menu);
    // These items are kept in fields so that permission results and onPrepareOptionsMenu can
    // change their visibility or check state later.
    newFolderItem = menu.findItem(R.id.action_new_folder);

    nightItem = menu.findItem(R.id.action_night);
    donateItem = menu.findItem(R.id.action_donate);

    final MenuItem searchItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) searchItem.getActionView();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting stores the query and refreshes. The refresh invalidates the menu, and
        // onPrepareOptionsMenu then re-expands the search view with the stored query.
        searching = true;
        DirListActivity.this.query = query;
        searchView.clearFocus();
        refreshFolderView();

        Tracker.logHomeEvent(DirListActivity.this, "clkSearch");
        return true;
      }
    });
    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        searching = true;
        updateFolderSpinner();
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        // A collapse that onPrepareOptionsMenu caused keeps the query and only fixes the spinner.
        // A user collapse clears the query and goes back to browsing the current folder.
        searching = false;
        if (restoreOnSearchCollapse) {
          restoreOnSearchCollapse = false;
          updateFolderSpinner();
        } else {
          query = null;
          refreshFolderView();
        }
        return true;
      }
    });
    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        // Same rule as collapse. A close caused by onPrepareOptionsMenu is ignored, while a user
        // close clears the query and reloads. Returning false lets the SearchView finish its
        // default close handling.
        searching = false;
        if (restoreOnSearchClose) {
          restoreOnSearchClose = false;
        } else {
          query = null;
          refreshFolderView();
        }
        return false;
      }
    });
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    final MenuItem searchItem = menu.findItem(R.id.action_search);
    final MenuItem sortItem = menu.findItem(R.id.action_sort);
    sortItem.setVisible(true);

    // The night item is checked only when the StoragePaths state equals 1.
    nightItem.setChecked(StoragePaths.getState(this) == 1);

    // Donate shows only when billing is supported and BillingManager reports it available.
    donateItem.setVisible(BillingManager.isSupported(this) && BillingManager.getInstance().available);

    // With a query, the search view is expanded and filled without resubmitting, and sort is
    // hidden. Without one, the restore flags are set first, so the close and collapse callbacks
    // these calls fire do not clear state or reload, which would invalidate the menu again.
    if (query != null) {
      sortItem.setVisible(false);
      searchItem.expandActionView();
      searchView.setIconified(false);
      searchView.clearFocus();
      searchView.setQuery(query, false);
    } else {
      restoreOnSearchClose = true;
      searchView.setIconified(true);
      searchView.clearFocus();

      restoreOnSearchCollapse = true;
      searchItem.collapseActionView();
    }

    return true;
  }

  // The external cache can be written by other apps, so only the locker package signed with this
  // app's own certificate goes to the installer.
  private boolean isSignedLikeThisApp(File apkFile) {
    // The archive must parse, carry the locker package name and have a signature array equal
    // element by element to this app's own. If looking up this app's signatures fails, the result
    // is false.
    PackageManager pm = getPackageManager();
    PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
    try {
      Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
      return archive != null && "co.jalvanor.writer.locker".equals(archive.packageName)
          && archive.signatures != null && Arrays.equals(archive.signatures, own);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Defaults to handled. Search reports false so the menu item's action view can expand as
    // usual, and unknown ids go to the superclass.
    boolean handled = true;

    switch (item.getItemId()) {
      case R.id.action_night:
        // Stores the opposite of the item's current check state.
        StoragePaths.setState(this, !item.isChecked());

        Tracker.logHomeEvent(this, "clkTheme");
        break;
      case R.id.action_search:
        handled = false;
        break;
      case R.id.action_settings:
        Intent settingsIntent = new Intent(this, SettingsActivity.class);

        startActivity(settingsIntent);

        Tracker.logHomeEvent(this, "clkSettings");
        break;
      case R.id.action_lock:
        Intent unlockIntent = new Intent("co.jalvanor.writer.action.UNLOCK_SETTINGS");
        unlockIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The unlock screen opens if something resolves the action. Otherwise a cached installer
        // in the external cache dir, when it is the locker signed like this app, is offered, and
        // failing that, the locker dialog.
        if (unlockIntent.resolveActivity(getPackageManager()) != null) {
          try {
            unlockIntent.putExtra("from","writer");
            startActivity(unlockIntent);
          } catch (ActivityNotFoundException e) {
          }
        } else {
          // The installer is looked for only in the external cache directory, under this fixed
          // file name.
          File apkFile = new File(getExternalCacheDir(), "co.jalvanor.writer.locker.apk");
          if (FileUtils.isExistingFile(apkFile) && isSignedLikeThisApp(apkFile)) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
            try {
              startActivity(installIntent);
            } catch (ActivityNotFoundException e) {
              e.printStackTrace();
            }
          } else {
            LockerDialogFragment.show(getSupportFragmentManager());
          }
        }

        Tracker.logHomeEvent(this, "clkLock");
        break;
      case R.id.action_donate:
        BillingManager.donate(this, billingHelper);

        Tracker.logHomeEvent(this, "clkDonate");
        break;
      case R.id.action_bug:
        bugreport.BugReport.request(this);
        break;
      case R.id.action_test:
        // Starts a service in a separate package through an explicit component, with the sync
        // action and the default category.
        Intent intent = new Intent("co.jalvanor.writer.action.SYNC");
        intent.setComponent(new ComponentName("co.jalvanor.writer.sync", "co.jalvanor.writer.sync"
                + ".service.SyncService"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        startService(intent);
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  public final void refreshFolderView() {
    // listFragment is set only through onFragmentAttached. Before that, only the spinner and
    // the menu refresh.
    if(listFragment != null && listFragment instanceof DirListFragment){
      // A non-empty query searches within the current folder, while a null or empty query browses
      // it. The spinner and menu are refreshed in both cases, even when no fragment is attached.
      final String currentFolder = getCurrentFolder();
      if (!TextUtils.isEmpty(query)) {
        DirListFragment.search((DirListFragment) listFragment, currentFolder, query);
      } else {
        DirListFragment.browse((DirListFragment) listFragment, currentFolder);
      }
    }

    updateFolderSpinner();
    invalidateOptionsMenu();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.floating_action_button:
        // A tap on the add button opens the editor with ACTION_INSERT and no data. The target
        // folder is passed in the folder_path extra, taken from the fragment rather than from the
        // stack.
        if(listFragment != null && listFragment instanceof DirListFragment){
          DirListFragment fragment = (DirListFragment) listFragment;
          FragmentActivity activity = fragment.requireActivity();
          // open the editor for a new document in the current folder
          Intent intent = new Intent(activity, DocEditorActivity.class);
          intent.setAction(Intent.ACTION_INSERT);
          intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
          intent.putExtra("folder_path", fragment.currentFolder());
          intent.setData(null);
          fragment.startActivity(intent);
          Tracker.logEditorEvent(activity, "add");
        }
        break;
    }
  }

  @Override
  public boolean onLongClick(View v) {
    switch (v.getId()) {
      case R.id.floating_action_button:
        // A long press on the add button asks the fragment to create a folder.
        if(listFragment != null && listFragment instanceof DirListFragment){
          ((DirListFragment) listFragment).createFolder();
        }
        // Consumed, so lifting the finger does not also open a new document.
        return true;
    }
    // Long presses on other views are not consumed.
    return false;
  }

}
