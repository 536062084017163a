/*
 * Base for saved-state parcelables that wrap a parent state q, with the static r standing for "no
 * parent state". Writing stores q; reading a stored null gives back r, and the guarding
 * constructor turns r back into null, so the two forms convert into each other.
 */
package J;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class c_2 implements Parcelable {
    // Placeholder state used when there is no super state.
    public static final a_2 r;
    public static final Parcelable.Creator<c_2> CREATOR;
    public final Parcelable q;

    static {
        r = new a_2();
        CREATOR = new b_2(0);
    }

    public c_2() {
        this.q = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.q, flags);
    }

    public c_2(Parcelable parcelable) {
        if (parcelable == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        if (parcelable == r) {
            parcelable = null;
        }
        this.q = parcelable;
    }

    public c_2(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // A stored null comes back as r, so q is never null in an instance read from a parcel.
        this.q = superState != null ? superState : r;
    }
}
