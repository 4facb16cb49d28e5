/*
 * A call's stage; CallConfigParser starts incoming calls RINGING, and setup makes them ACTIVE.
 */
package model

enum class CallState { REQUESTING, RINGING, ACTIVE }
