/*
 * Carries an error message and an integer code through a Parcel, written as field 1 and field 2
 * inside one object header. fromThrowable takes the code from cu2.a's result and keeps the
 * throwable's own message unless p83.d returns true for it, in which case that result's message is
 * used instead.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.cu2;
import com.google.android.gms.internal.ads.p83;

import app.client.ErrorInfo;
import app.safeparcel.AbstractSafeParcelable;
import app.safeparcel.SafeParcelWriter;

/**
 * A parcelable error holding a message and an error code.
 */
public final class ErrorStatus extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ErrorStatus> CREATOR = new ErrorStatusCreator();

    public final String message;
    public final int errorCode;

    ErrorStatus(String message, int errorCode) {
        // A null message is stored as an empty string, so the message field is never null.
        this.message = message != null ? message : "";
        this.errorCode = errorCode;
    }

    public static ErrorStatus fromThrowable(Throwable t) {
        ErrorInfo apiException = cu2.a(t);
        String message = p83.d(t.getMessage()) ? apiException.message : t.getMessage();
        return new ErrorStatus(message, apiException.code);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, message, false);
        SafeParcelWriter.writeInt(dest, 2, errorCode);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
