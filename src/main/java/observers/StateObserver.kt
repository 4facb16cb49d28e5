package observers

/** Watches a state for changes. */
interface StateObserver
