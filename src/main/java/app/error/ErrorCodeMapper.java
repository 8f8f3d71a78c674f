/*
 * Turns a room Result into the integer error code the plugin reports. Failures get fixed codes in
 * the 100s, coded errors are translated through the lookup table into the 300s, and any other
 * result gives -1.
 */
package app.error;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import app.room.Result;

public final class ErrorCodeMapper {

    // Maps the codes of coded errors to the codes reported by the plugin
    public static final Map<Integer, Integer> errorCodeMap = MapsKt.mapOf(
        TuplesKt.to(2000, 301),
        TuplesKt.to(1004, 302),
        TuplesKt.to(1006, 303),
        TuplesKt.to(1005, 304),
        TuplesKt.to(1023, 305),
        TuplesKt.to(1020, 306),
        TuplesKt.to(1021, 307),
        TuplesKt.to(1022, 308),
        TuplesKt.to(1010, 309),
        TuplesKt.to(1610, 310),
        TuplesKt.to(1650, 311),
        TuplesKt.to(1670, 312),
        TuplesKt.to(1542, 313),
        TuplesKt.to(1600, 314),
        TuplesKt.to(3010, 315),
        TuplesKt.to(1541, 316),
        TuplesKt.to(1026, 317),
        TuplesKt.to(1027, 318)
    );

    /**
     * Failure is tested before CodedError, so a result that is both gets a failure code. For
     * example, a CodedError with code 1004 gives 302, one with an unlisted code such as 9999 falls
     * back to 300, and a Failure of none of the three named kinds gives 100.
     */
    public static final int convertToErrorCode(Result result) {
        int code;
        if (result instanceof Result.Failure) {
            code = result instanceof Result.SessionError ? 105
                    : result instanceof Result.TimeoutError ? 106
                    : result instanceof Result.ConnectionError ? 107 : 100;
        } else if (result instanceof Result.CodedError) {
            Integer mapped = errorCodeMap.get(((Result.CodedError) result).getCode());
            code = mapped != null ? mapped : 300;
        } else {
            code = -1;
        }
        return code;
    }
}
