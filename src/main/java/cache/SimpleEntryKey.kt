/*
 * An EntryKey over one string; equal strings make equal keys.
 */
package cache

data class SimpleEntryKey(val key: String) : EntryKey
