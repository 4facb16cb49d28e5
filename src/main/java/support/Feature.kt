package support

/** Marks a class that serves one of the app's features. */
interface Feature
