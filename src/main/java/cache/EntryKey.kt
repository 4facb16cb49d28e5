/*
 * Declares a member-less interface that SimpleEntryKey implements over a string.
 */
package cache

interface EntryKey
