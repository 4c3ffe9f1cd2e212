package app.home.actions;

import java.util.List;
import java.util.Objects;

import java.util.Collections;
import app.document.Document;

/**
 * Immutable. equals and hashCode cover all four fields.
 */
public final class HomeViewState {

    // Whether the documents are loading
    public final boolean isLoading;

    // Documents in the folder(s)
    public final List<Document> documents;

    // Name of the folder (if applicable)
    public final String folder;

    // User's search query
    public final String query;


    public HomeViewState(boolean isLoading, List<? extends Document> documents, String folder, String query) {
        this.isLoading = isLoading;
        // The given list reference is kept, and the cast only narrows the declared element type.
        this.documents = (List<Document>) documents;
        this.folder = folder;
        this.query = query;
    }

    public HomeViewState() {
        // Starts not loading, with an empty list and no folder or query.
        this(false, Collections.emptyList(), null, null);
    }

    /**
     * Each set bit in mask takes that field from state and ignores the argument: 1 isLoading, 2
     * documents, 4 folder, 8 query. For example, mask = 13 keeps everything but documents.
     */
    public static HomeViewState copy(HomeViewState state, boolean isLoading, List<Document> documents, String folder, String query, int mask) {
        if ((mask & 1) != 0) {
            isLoading = state.isLoading;
        }

        if ((mask & 2) != 0) {
            documents = state.documents;
        }

        if ((mask & 4) != 0) {
            folder = state.folder;
        }

        if ((mask & 8) != 0) {
            query = state.query;
        }

        // state must be non-null even when mask is 0.
        Objects.requireNonNull(state);
        return new HomeViewState(isLoading, documents, folder, query);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HomeViewState)) {
            return false;
        }
        HomeViewState other = (HomeViewState) o;
        if (isLoading != other.isLoading) {
            return false;
        }
        if (!Objects.equals(documents, other.documents)) {
            return false;
        }
        if (!Objects.equals(folder, other.folder)) {
            return false;
        }
        return Objects.equals(query, other.query);
    }

    @Override
    public int hashCode() {
        int result = (isLoading ? 1 : 0) * 31;
        // documents must be non-null here, while folder and query may be null.
        result = (documents.hashCode() + result) * 31;
        result = (result + (folder == null ? 0 : folder.hashCode())) * 31;
        return result + (query != null ? query.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the document count, not the documents.
        return new StringBuilder("HomeViewState(isLoading=").append(isLoading).append(", documents=").append(documents.size())
                .append(", folder=").append(folder).append(", query=").append(query).append(')').toString();
    }

}
