package app.adapter

/** What an indexer's positions come from. */
interface ItemIndexSource
