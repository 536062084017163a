/*
 * Parcelable creator whose kind picks what a parcel turns into: kind 0 reads back c_2's
 * placeholder record and returns the shared instance c_2.r, while kinds 1, 2 and any higher kind
 * build O_2, U0_2 and h1_2 from the parcel. The two createFromParcel forms match, except the
 * one-argument form passes a null class loader, which Parcel.readParcelable treats as the default
 * loader.
 */
package J;

import android.os.Parcel;
import android.os.Parcelable;

import e0.O_2;

import m.U0_2;
import m.h1_2;

public final class b_2 implements Parcelable.ClassLoaderCreator {
    public final int a;

    public b_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
        // Kind 0 accepts only a stored null parcelable, which is what c_2.writeToParcel stores
        // when q is null; anything else throws.
        switch (this.a) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(loader);
                if (parcelable != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c_2.r;
            case 1:
                return new O_2(parcel, loader);
            case 2:
                return new U0_2(parcel, loader);
            default:
                return new h1_2(parcel, loader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.a) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(null);
                if (parcelable != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c_2.r;
            case 1:
                return new O_2(parcel, null);
            case 2:
                return new U0_2(parcel, null);
            default:
                return new h1_2(parcel, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an empty typed array of the kind's class, with the requested length.
        switch (this.a) {
            case 0:
                return new c_2[size];
            case 1:
                return new O_2[size];
            case 2:
                return new U0_2[size];
            default:
                return new h1_2[size];
        }
    }
}
