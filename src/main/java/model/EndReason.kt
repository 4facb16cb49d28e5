package model

/** Why a call ended: [value] is the JS name, [cause] the telecom disconnect cause. */
enum class EndReason(val value: String, val cause: Int) {
    UNKNOWN("unknown", 0),
    FAILED("failed", 1),
    REMOTE_ENDED("remoteEnded", 3),
    UNANSWERED("unanswered", 5),
    ANSWERED_ELSEWHERE("answeredElsewhere", 11),
    DECLINED_ELSEWHERE("declinedElsewhere", 6),
}
