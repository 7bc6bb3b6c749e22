/*
 * Describes one resolver endpoint as a URL, a numeric type, an index and resolution state, and
 * holds the static rules for stepping from type to type. DnsTargetType assigns the ten codes 1 to
 * 10 in declaration order. nextType cycles through one of two fixed orders, while isUsable and
 * isPreferred tell DnsManager which types it looks up through a DnsGroup and which a group keeps
 * in lists.
 */
package com.tencent.net.dns;

import android.text.TextUtils;

import com.tencent.sdk.base.util.CheckUtil;

public final class DnsTarget {

    public static final class DnsTargetType {

        public static final int typeDirect;
        public static final int typeBackup;
        public static final int typePrimary;
        public static final int typeFallback;
        public static final int typeSecondary;
        public static final int typeTertiary;
        public static final int typeExtra;
        public static final int typeCustom;
        public static final int typeLegacy;
        public static final int typeSecure;

        private static final int[] allTypes;

        static {

            int offest = 1;
            typeDirect = offest++; // 1
            typeBackup = offest++; // 2
            typePrimary = offest++; // 3
            typeFallback = offest++; // 4
            typeSecondary = offest++; // 5
            typeTertiary = offest++; // 6
            typeExtra = offest++; // 7
            typeCustom = offest++; // 8
            typeLegacy = offest++; // 9
            typeSecure = offest++; // 10

            allTypes = new int[] { typeDirect, typeBackup, typePrimary, typeFallback, typeSecondary,
                    typeTertiary, typeExtra, typeCustom, typeLegacy, typeSecure };
        }

        /**
         * Returns a copy so callers cannot change the shared array; its length of ten is the step
         * limit in DnsManager.nextTarget.
         */
        public static int[] values() {
            return allTypes.clone();
        }

    }

    /**
     * Both orders hold nine types and leave out typeDirect, so nextType never returns it.
     */
    public static int[] primaryOrder = { DnsTargetType.typePrimary, DnsTargetType.typeBackup, DnsTargetType.typeTertiary,
            DnsTargetType.typeSecondary, DnsTargetType.typeSecure, DnsTargetType.typeFallback,
            DnsTargetType.typeCustom, DnsTargetType.typeLegacy, DnsTargetType.typeExtra };

    public static int[] fallbackOrder = { DnsTargetType.typeTertiary, DnsTargetType.typePrimary,
            DnsTargetType.typeSecondary, DnsTargetType.typeFallback, DnsTargetType.typeSecure, DnsTargetType.typeBackup,
            DnsTargetType.typeCustom, DnsTargetType.typeLegacy, DnsTargetType.typeExtra };

    /**
     * 0 gives the first type of the chosen order, the last type wraps to the first, and a type not
     * in the order also gives the first. Example: nextType(typeExtra, true) returns typePrimary,
     * and nextType(typeDirect, false) returns typeTertiary.
     */
    public static int nextType(int current, boolean order) {
        int[] o = order ? primaryOrder : fallbackOrder;
        int defaultType = o[0];
        if (current == 0) {
            return defaultType;
        }
        for (int i = 0; i < o.length; i++) {
            if (current == o[i]) {
                if (i != o.length - 1) {
                    return o[i + 1];
                }
                return defaultType;
            }
        }
        return defaultType;
    }

    public static boolean isUsable(int type) {
        return type == DnsTargetType.typePrimary || type == DnsTargetType.typeFallback
                || type == DnsTargetType.typeSecondary || type == DnsTargetType.typeTertiary
                || type == DnsTargetType.typeCustom || type == DnsTargetType.typeLegacy
                || type == DnsTargetType.typeSecure;
    }

    /**
     * Exactly the types DnsGroup keeps in lists; nextAfter and the list branch of firstForType
     * apply only to these.
     */
    public static boolean isPreferred(int type) {
        return type == DnsTargetType.typePrimary || type == DnsTargetType.typeSecondary
                || type == DnsTargetType.typeTertiary || type == DnsTargetType.typeCustom
                || type == DnsTargetType.typeSecure;
    }

    public DnsTarget(String url1, int type1) {
        url = url1;
        type = type1;
    }

    public int index = 0;
    public String url;
    public int type;
    public boolean resolved = false;
    public String resolvedAddress = "";
    /**
     * pickBest's general pass skips pinned targets, but its secure pass does not.
     */
    public boolean pinned = false;

    /**
     * Prefers the resolved address once it is non-empty and otherwise returns the URL.
     */
    public final String getAddress() {
        if (!TextUtils.isEmpty(resolvedAddress)) {
            return resolvedAddress;
        }
        return url;
    }

    /**
     * Formats index:code:url, where code is the type minus one and the flag passed to
     * CheckUtil.encodeUrl is true exactly for the list types. Example: index 4 with typeSecure
     * gives 4:9: followed by the encoded URL.
     */
    @Override
    public final String toString() {
        String buf = "";

        buf = buf + index;
        buf = buf + ":";
        buf = buf + (type - 1);
        buf = buf + ":";
        buf = buf + CheckUtil.encodeUrl(url,
                (type == DnsTargetType.typeSecondary || type == DnsTargetType.typeTertiary
                        || type == DnsTargetType.typeSecure || type == DnsTargetType.typePrimary
                        || type == DnsTargetType.typeCustom));
        return buf;
    }

}
