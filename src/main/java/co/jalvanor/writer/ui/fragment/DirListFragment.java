/*
 * Lists the documents and folders of one folder, or the results of a search below it, in a list
 * with an overflow menu on each row. The static browse and search methods store loader arguments
 * on the fragment and restart a single loader; onResume restarts it again with the same arguments.
 * DirListLoader builds and sorts the list on a background thread, and DocListAdapter shows it with
 * titles highlighted by the query and elapsed-time labels. The sort order comes from preferences,
 * saved state or the sort dialog and is turned into a comparator each time a loader is created.
 * The host activity must implement Callbacks, which receives row selections.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import analytics.AnalyticsLogger;
import app.document.Document;
import app.document.DirectoryItem;
import app.document.DocumentUtils;
import app.util.FileSearch;
import app.util.KeyValuePair;
import app.util.ShareHelper;
import app.view.FileUtils;
import timber.log.Timber;
import co.jalvanor.writer.R;
import co.jalvanor.writer.Tracker;
import co.jalvanor.writer.model.Prefs;
import co.jalvanor.writer.ui.DirListActivity;
import co.jalvanor.writer.util.DateFormatter;
import co.jalvanor.writer.util.SearchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class DirListFragment extends Fragment {
    /**
     * No-op callbacks stand in before attach and after detach, so callbacks is never null when a
     * row is clicked.
     */
    private static DirListFragment.Callbacks EMPTY_CALLBACKS = new Callbacks() {
        @Override
        public final void onDocumentSelected(Document document) {
        }

        @Override
        public final void onFragmentAttached(Fragment fileListFragment) {
        }
    };
    private static final String TAG = "App." + DirListFragment.class.getSimpleName();
    private DirListFragment.Callbacks callbacks = EMPTY_CALLBACKS;
    private AbsListView currentListView;
    private DocListAdapter adapter;
    private Bundle loaderArgs;
    private LoaderManager.LoaderCallbacks<List<Document>> loaderCallbacks;
    private ListView listView;
    private View emptyView;
    private int activatedPosition = -1;
    /**
     * One loader id serves both browsing and searching, so restarting it drops the results of the
     * previous load.
     */
    private final int LOADER_ID = 88;
    /**
     * The value is an index into dlg_choice_sort_by. The analytics labels map 0 to title, 1 to
     * title_r and anything else to modified.
     */
    int sortOrder = 2;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is checked before the bounds test. The list has a footer row after the
            // adapter items, so the position is compared with the adapter count before getItem is
            // called.
            DirListFragment.this.setActivatedPosition(position);
            if (position < DirListFragment.this.adapter.getCount()) {
                callbacks.onDocumentSelected((Document) adapter.getItem(position));
            }
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the file path that DocListAdapter.getView sets on the overflow icon. A
            // missing or non-String tag opens no menu.
            final Object key = v.getTag();
            if (key != null && key instanceof String) {
                final String path = (String)key;
                final PopupMenu popupMenu = new PopupMenu(DirListFragment.this.requireActivity(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_details:
                                DirListFragment.this.showDetails(path);
                                break;
                            case R.id.menu_share:
                                DirListFragment.this.shareDocument(path);
                                break;
                            case R.id.menu_delete:
                                DirListFragment.this.deleteDocument(path);
                                break;
                            case R.id.menu_rename:
                                DirListFragment.this.renameDocument(path);
                                break;
                            case R.id.menu_move:
                                DirListFragment.this.moveDocument(path);
                                break;
                        }
                        // Every item, including any id the switch does not list, is reported as
                        // handled.
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.doc_context_menu);
                popupMenu.show();
            }

        }
    };

    private void deleteDocument(String path) {
        DeleteFragment.showDelete(getParentFragmentManager(), path);
    }

    private void showDetails(String path) {
        androidx.fragment.app.FragmentActivity activity = requireActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.dlg_details_title)
                .setAdapter(new DetailsAdapter(activity, path), null).setCancelable(true)
                .setNegativeButton(R.string.btn_ok, null).create();
        dialog.show();
        // The divider is cleared once the dialog is shown, so the detail rows appear without
        // separators.
        dialog.getListView().setDivider(null);
        Tracker.logDocMenuEvent(activity, "details");
    }

    private void renameDocument(String path) {
        RenameFragment.showDialog(getParentFragmentManager(), path);
    }

    private void moveDocument(String path) {
        MoveFragment.showMove(getParentFragmentManager(), path);
    }

    private void shareDocument(String path) {
        Tracker.logShareEvent(requireActivity(), "dir");
        ShareHelper.getInstance().showShareDialog(getParentFragmentManager(), requireActivity(), new Document(path, false), null);
    }

    public static void search(DirListFragment fragment, String currentFolder, String searchTerm) {
        startLoad(fragment, 2, currentFolder, searchTerm);
    }

    public static void browse(DirListFragment fragment, String currentFolder) {
        startLoad(fragment, 1, currentFolder, null);
    }

    /**
     * The arguments stay on the fragment, so every later reloadList, such as the one in onResume,
     * repeats the same type, root and query. Type 1 browses and type 2 searches. The query is null
     * when browsing.
     */
    private static void startLoad(DirListFragment fragment, int loadType, String currentFolder, String searchTerm) {
        Bundle args = new Bundle();
        args.putInt("type", loadType);
        args.putString("root", currentFolder);
        args.putString("query", searchTerm);
        fragment.loaderArgs = args;
        fragment.reloadList();
    }

    @Override
    public final void onResume() {
        super.onResume();
        reloadList();
    }

    final void reloadList() {
        // restartLoader discards the running loader and calls onCreateLoader again. This is how a
        // new folder, query or sort order takes effect.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, loaderArgs, loaderCallbacks);
    }

    /**
     * The host must be a DirListActivity or the cast throws. A null folder from it is replaced by
     * FileUtils.getAppRootDir().
     */
    public final String currentFolder() {
        DirListActivity activity = (DirListActivity) requireActivity();
        String currentFolder = activity.getCurrentFolder();
        if (currentFolder == null) {
            Timber.tag(TAG).d("====> Can't get current folder!");
            currentFolder = FileUtils.getAppRootDir();
        }
        return currentFolder;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Context activity = requireActivity();

        this.setHasOptionsMenu(true);
        adapter = new DocListAdapter(activity);
        // The stored sort order is the starting value. A saved instance state may override it
        // later in onViewCreated.
        sortOrder = Prefs.getSortOrder(activity);

        loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Document>>() {
            private String query;

            @Override
            public final androidx.loader.content.Loader<List<Document>> onCreateLoader(int id, Bundle args) {
                // With no arguments, such as before browse or search has run, the loader browses
                // the current folder (type 1) with no query.
                String root = null;
                int loadType = 1;
                this.query = null;
                if (args != null) {
                    root = args.getString("root");
                    loadType = args.getInt("type");
                    // The query is kept in the callbacks object, so onLoadFinished can pass the
                    // same text to the adapter for highlighting.
                    query = args.getString("query");
                }
                if (root == null) {
                    root = currentFolder();
                }
                File dir = new File(root);
                // sortOrder is read only here, so a changed sort order shows only after the loader
                // is restarted.
                return new DirListLoader(activity, loadType, query, dir, DocumentUtils.comparatorFor(sortOrder));
            }

            @Override
            public final void onLoaderReset(androidx.loader.content.Loader<List<Document>> loader) {
                if (adapter != null) {
                    // A reset clears the adapter, which also shows the empty view.
                    adapter.updateItems(null, null);
                }
            }

            @Override
            public final void onLoadFinished(androidx.loader.content.Loader<List<Document>> loader, List<Document> items) {
                if (adapter != null) {
                    // A null item list, which the loader returns when the folder cannot be read,
                    // shows the empty view.
                    adapter.updateItems(items, this.query);
                }
            }
        };
        // Relies on listView having been set by onCreateView.
        listView.setAdapter(adapter);
        currentListView = listView;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Resources res = context.getResources();
        View rootView = inflater.inflate(R.layout.fragment_dir_list, viewGroup, false);
        emptyView = rootView.findViewById(android.R.id.empty);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        // Hidden, non-selectable footer that pads the end of the list
        View footer = new View(context);
        footer.setVisibility(View.GONE);
        // The 100 dp height is converted to pixels with the display density, so a density of 2.0
        // gives 200 px.
        footer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F,
                context.getResources().getDisplayMetrics()));
        listView.addFooterView(footer, null, false);
        setSingleChoice(true);
        Drawable origDivider = listView.getDivider();
        // The divider is replaced with a copy inset on the left only when the list has a divider
        // and list_divider_inset_left is true; in every other case it is left as it is.
        if (origDivider != null) {
            boolean showLeftDivider = res.getBoolean(R.bool.list_divider_inset_left);
            int inset = res.getDimensionPixelSize(R.dimen.list_divider_inset);
            if (showLeftDivider) {
                listView.setDivider(new InsetDrawable(origDivider, inset, 0, 0, 0));
            }
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Choice mode is turned off here. onCreateView turns single choice back on
        // when the view is rebuilt.
        setSingleChoice(false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // A restored position is checked again in the new list. The restored sort order
            // replaces the value read from preferences in onActivityCreated.
            if (savedInstanceState.containsKey("activated_position")) {
                setActivatedPosition(savedInstanceState.getInt("activated_position"));
            }
            if (savedInstanceState.containsKey("last_sort_order")) {
                sortOrder = savedInstanceState.getInt("last_sort_order");
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement Callbacks fails at attach time with
        // IllegalStateException rather than later at the first row click. A host that does is told
        // about this fragment at once.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        } else {
            this.callbacks = (Callbacks) activity;
            this.callbacks.onFragmentAttached(this);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After detach, clicks go to the no-op callbacks and no longer reach the activity.
        this.callbacks = EMPTY_CALLBACKS;
        this.callbacks.onFragmentAttached(null);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // -1 means no row is activated, so nothing is saved for it. The sort order is always
        // saved.
        if (activatedPosition != -1) {
            bundle.putInt("activated_position", activatedPosition);
        }
        bundle.putInt("last_sort_order", sortOrder);

    }

    private void setSingleChoice(boolean enabled) {
        listView.setChoiceMode(enabled ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // INVALID_POSITION (-1) unchecks the row that was activated before. Any other value checks
        // the new row, and single choice mode then clears the old one.
        if (position == AdapterView.INVALID_POSITION) {
            listView.setItemChecked(activatedPosition, false);
        } else {
            listView.setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        switch (item.getItemId()) {
            case R.id.action_new_folder:
                this.createFolder();
                ok = true;
                break;
            case R.id.action_sort:
                final Context context = requireActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The current sortOrder is preselected in the dialog. Picking the same entry only
                // closes the dialog. A different one is saved to preferences, reloads the list and
                // logs the matching label.
                builder.setTitle(R.string.dlg_title_sort_by).setSingleChoiceItems(R.array.dlg_choice_sort_by, sortOrder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (sortOrder != which) {
                            sortOrder = which;
                            Prefs.setSortOrder(context, which);
                            reloadList();
                            HashMap<String, String> map = new HashMap<>(1);
                            if (which == 0) {
                                map.put("sort", "title");
                            } else if (which == 1) {
                                map.put("sort", "title_r");
                            } else{
                                map.put("sort", "modified");
                            }
                            AnalyticsLogger.INSTANCE.logEvent("SortDoc", map.get("sort"), null, null, null);
                        }
                    }
                });
                builder.show();
                ok = true;
                break;
            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    public final void createFolder() {
        AddFolderFragment.showAddFolder(getParentFragmentManager(), currentFolder());
    }

    /**
     * Loads the list once and caches it. The cache survives stop and start but is dropped on
     * reset.
     */
    public static class DirListLoader extends androidx.loader.content.AsyncTaskLoader<List<Document>> {
        private String query;

        @Override
        public void deliverResult(List<Document> results) {
            // Results are cached before any delivery, so onStartLoading can hand them out again later.
            this.results = results;
            // A loader that is stopped keeps the new list without delivering it. onStartLoading
            // hands it out once the loader starts again.
            if (this.isStarted()) {
                super.deliverResult(results);
            }
        }

        private int loadType;

        @Override
        public final List<Document> loadInBackground() {
            List<Document> result = null;
            // A null rootDir gives a null result. listFiles also returns null when rootDir is not
            // a readable folder, and that case leaves the result null as well.
            if (rootDir != null) {
                File[] files;
                // Type 2 runs a recursive search through FileSearch. Every other type lists only
                // the direct children of rootDir.
                if (loadType == 2) {
                    ArrayList<File> fileList = FileSearch.findFiles(rootDir, query);
                    files = fileList.toArray(new File[fileList.size()]);
                } else {
                    files = rootDir.listFiles();
                }
                if (files != null) {
                    result = new ArrayList<Document>(files.length);
                    for (File file : files) {
                        this.addFile(result, file);
                    }
                    // A null comparator falls back to DocumentUtils.TITLE_COMPARATOR, so the
                    // list is always sorted.
                    if (this.comparator == null) {
                        this.comparator = DocumentUtils.TITLE_COMPARATOR;
                    }
                    Collections.sort(result, this.comparator);
                }
            }
            return result;
        }

        private File rootDir;
        private Comparator<Document> comparator;
        private List<Document> results;

        public DirListLoader(Context context, int loadType, String query, File rootDir, Comparator<Document> comparator) {
            super(context);
            this.loadType = loadType;
            this.query = query;
            this.rootDir = rootDir;
            this.comparator = comparator;
        }

        void addFile(List<Document> items, File file) {
            // Folders are always listed. Plain files are listed only when the name ends with one of
            // Document.SUPPORTED_EXTENSIONS, and entries that are neither are skipped.
            if (file.isDirectory()) {
                items.add(new DirectoryItem(file.getAbsolutePath()));
            } else if (file.isFile()) {
                // The name is lowercased with Locale.US before the suffix test, so the name
                // "A.XYZ" is tested as "a.xyz" against each extension.
                if (java.util.Arrays.stream(Document.SUPPORTED_EXTENSIONS).anyMatch(file.getName().toLowerCase(java.util.Locale.US)::endsWith)) {
                    items.add(new Document(file.getAbsolutePath(), false));
                }
            }
        }

        @Override
        protected final void onStartLoading() {
            // A cached list is delivered again right away. Without one, forceLoad() is called instead.
            if (this.results != null) {
                this.deliverResult(this.results);
            }
            if (this.results == null) {
                this.forceLoad();
            }
        }

        @Override
        protected final void onStopLoading() {
            // Stopping cancels a background load that is still running. The cached list, if any,
            // is kept.
            this.cancelLoad();
        }

        @Override
        protected final void onReset() {
            super.onReset();
            this.cancelLoad();
            if (this.results != null) {
                // The cache is dropped, so a later onStartLoading has nothing to redeliver.
                this.results = null;
            }
        }
    }

    /**
     * The host activity implements these. onDocumentSelected gets the clicked row's Document or
     * DirectoryItem, and onFragmentAttached gets this fragment when it attaches.
     */
    public interface Callbacks {
        void onDocumentSelected(Document document);

        void onFragmentAttached(Fragment fileListFragment);
    }

    private final class DocListAdapter extends ArrayAdapter<Document> {
        private final LayoutInflater inflater;
        private String highlightQuery;

        public DocListAdapter(Context context) {
            super(context, R.layout.item_doc_list);
            inflater = LayoutInflater.from(context);
        }

        /**
         * The old items are always cleared first. A null list therefore leaves the adapter empty
         * and shows the empty view. An empty or null query shows plain titles.
         */
        public final void updateItems(List<Document> docs, String query) {
            this.clear();
            highlightQuery = query;

            if (docs != null) {
                addAll(docs);
            }

            if (this.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            this.notifyDataSetChanged();
        }

        private final class ViewHolder {
            TextView title;
            TextView date;
            ImageView icon;
            ImageView overflowIcon;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views store a ViewHolder in their tag. Recycled rows reuse it and skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_doc_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_mime);
                holder.overflowIcon = (ImageView) convertView.findViewById(R.id.icon_overflow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Document doc = getItem(position);
            if (TextUtils.isEmpty(this.highlightQuery)) {
                holder.title.setText(doc.getTitle());
            } else {
                holder.title.setText(SearchUtils.highlight(doc.getTitle(), this.highlightQuery), TextView.BufferType.SPANNABLE);
            }

            holder.date.setText(getDateTimeElapsed(getContext(), doc.modifiedDate));

            holder.icon.setImageResource(doc.getIconRes());
            holder.overflowIcon.setOnClickListener(menuClickListener);
            // Each bind sets the tag again, because a recycled row may now show a different file.
            holder.overflowIcon.setTag(doc.getFilePath());
            return convertView;
        }
    }

    private final class DetailsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private ArrayList<KeyValuePair> details;

        public DetailsAdapter(Context context, String filePath) {
            inflater = LayoutInflater.from(context);

            File file = new File(filePath);
            String fileName = file.getAbsolutePath();
            long modified = file.lastModified();
            long size = file.length();

            details = new ArrayList<>(3);
            // Folders get no size row, so the dialog shows two rows for a folder and three for a
            // file.
            if (!file.isDirectory()) {
                details.add(new KeyValuePair(getString(R.string.dlg_details_size), Formatter.formatShortFileSize(context, size)));
            }
            details.add(new KeyValuePair(getString(R.string.dlg_details_modified), DateFormatter.format(context, new Date(modified))));
            details.add(new KeyValuePair(getString(R.string.dlg_details_location), fileName));

        }

        @Override
        public final int getCount() {
            return details.size();
        }

        @Override
        public final Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            return position < details.size() ? this.details.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            KeyValuePair item = this.details.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.value);

            return convertView;
        }
    }

    /**
     * Gives a relative label when the date falls on today's calendar date and a formatted date for
     * any other day. Each field is subtracted on its own rather than as one time span, so 10:59
     * against a current 11:01 gives hourDiff -1 and the one-hour-ago string.
     */
    public static String getDateTimeElapsed(Context context, Date date){
        Calendar startCal = GregorianCalendar.getInstance();
        startCal.setTime(date);

        Calendar endCal = GregorianCalendar.getInstance();

        // Each difference is the given date's field minus the current one, so a negative value
        // means the date is earlier than now.
        int yearDiff = startCal.get(Calendar.YEAR) - endCal.get(Calendar.YEAR);
        int monthDiff = startCal.get(Calendar.MONTH) - endCal.get(Calendar.MONTH);
        int dayDiff = startCal.get(Calendar.DAY_OF_MONTH) - endCal.get(Calendar.DAY_OF_MONTH);
        int hourDiff = startCal.get(Calendar.HOUR_OF_DAY) - endCal.get(Calendar.HOUR_OF_DAY);
        int minDiff = startCal.get(Calendar.MINUTE) - endCal.get(Calendar.MINUTE);
        int secDiff = startCal.get(Calendar.SECOND) - endCal.get(Calendar.SECOND);

        // Year, month and day must all match. Any other date, earlier or later, falls through to
        // DateFormatter.
        if(yearDiff == 0 && monthDiff == 0 && dayDiff == 0) {
            // The hour difference decides first. For example, 09:20 against a current 11:20 gives
            // hourDiff -2 and the "n hours ago" string with 2. Positive values (date later than
            // now) pick the "now" strings.
            if (hourDiff == 1){
                return context.getString(R.string.hour_1_now);
            } else if (hourDiff == -1) {
                return context.getString(R.string.hour_1_ago);
            } else if (hourDiff > 0) {
                return context.getString(R.string.hour_n_now, hourDiff);
            } else if (hourDiff < 0) {
                return context.getString(R.string.hour_n_ago, Math.abs(hourDiff));
            }

            // Minutes are consulted only when the hours match. For example, 11:05 against 11:20
            // gives minDiff -15, which reads as 15 minutes ago. Equal hour and minute give "just
            // now".
            if (minDiff == 1){
                return context.getString(R.string.min_1_now);
            } else if (minDiff == -1) {
                return context.getString(R.string.min_1_ago);
            } else if (minDiff > 0) {
                return context.getString(R.string.min_n_now, minDiff);
            } else if (minDiff < 0) {
                return context.getString(R.string.min_n_ago, Math.abs(minDiff));
            }

            return context.getString(R.string.just_now);
        }

        // Dates on any other day are shown as an absolute date through DateFormatter, in the same
        // way as the modified row of the details dialog.
        return DateFormatter.format(context, startCal.getTime());
    }
}
