/*
 * Keeps groups of resolver endpoints, one group per network key, with each group sorted by target
 * type. It also holds one default target built from the constructor URL and an optional local
 * target, and it chooses which endpoint to try next. Records enter through addRecord, which
 * filters addresses by network type and lets getGroup create a DnsGroup on demand; nextTarget and
 * pickBest then walk those groups. Every target created here draws its index from the shared
 * sequence counter, so indexes are unique per manager and the default target gets 0. canUse and
 * markUsed keep a marker per key and per flag, and serialize flattens everything into one
 * ';'-separated string.
 */
package com.tencent.net.dns;

import android.text.TextUtils;

import com.tencent.sdk.base.env.NetworkState;
import com.tencent.net.base.util.AddressUtils;
import com.tencent.sdk.base.util.CheckUtil;
import com.tencent.net.core.probe.FileBlock;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DnsManager {

    /**
     * Host part of the constructor URL; stays null when that URL is malformed, because the
     * exception is only printed.
     */
    public String host;

    /**
     * Field initializers run before this body, so sequence already exists here and the default
     * target takes index 0 as the first number drawn; its type is typeBackup, which nextTarget
     * maps back to this target.
     */
    public DnsManager(String url1) {
        defaultTarget = new DnsTarget(url1, DnsTarget.DnsTargetType.typeBackup);
        defaultTarget.index = sequence.getAndIncrement();
        lastRefresh = -1;

        try {
            host = new URL(url1).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public long lastRefresh = -1;

    /**
     * Keyed by the string callers pass, which is the NetworkState key in addRecord, canUse,
     * markUsed and pickBest; plain reads need no lock, while getGroup serializes creation of new
     * groups.
     */
    public Map<String, DnsGroup> groups = new ConcurrentHashMap<String, DnsGroup>();
    public DnsTarget defaultTarget;
    public DnsTarget localTarget;
    /**
     * Inner DnsGroup instances draw from this counter too, so indexes keep increasing across all
     * groups and types.
     */
    AtomicInteger sequence = new AtomicInteger(0);

    /**
     * These result fields, with probes, completed and costMillis, are filled by DnsProbeCallback
     * on its first accepted result; startedAt has to be set before that, because costMillis is
     * computed from it.
     */
    public volatile long scheduledSize = -1;
    public String ipSource = "";
    public String dnsTrace = "";

    public Map<Integer, Map<String, String>> responseHeaders;
    List<FileBlock> probes;

    public volatile boolean completed = false;
    public int costMillis = 0;
    public long startedAt = -1;

    /**
     * Returns a fresh list of new FileBlock objects carrying only offset and length, so callers
     * can change the copy without touching the stored probes; gives null while no probe list has
     * been stored, and locks the stored list itself while copying.
     */
    public final List<FileBlock> copyProbes() {
        if (probes == null) {
            return null;
        }
        synchronized (probes) {
            List<FileBlock> newlist = new ArrayList<FileBlock>();
            for (FileBlock e : probes) {
                newlist.add(new FileBlock(e.offset, e.length));
            }
            return newlist;
        }
    }

    /**
     * Inner class that reads the manager's sequence, defaultTarget and localTarget. addTarget
     * creates each list only right before adding its first element, so a list it creates is never
     * empty; the synchronized methods share the group's monitor, which nextInGroup also takes.
     */
    public final class DnsGroup {
        /**
         * One marker for each value of the boolean argument, set by markIgnored and read by
         * shouldIgnore.
         */
        boolean ignoreWhenTrue = false;
        boolean ignoreWhenFalse = false;

        String domain;

        public DnsGroup(String domain1) {
            domain = domain1;
        }

        public DnsTarget directTarget;
        public List<DnsTarget> secureTargets;
        List<DnsTarget> primaryTargets;
        List<DnsTarget> secondaryTargets;
        public List<DnsTarget> tertiaryTargets;

        List<DnsTarget> customTargets;

        public DnsTarget legacyTarget;

        /**
         * Writes each non-null target followed by a comma; a null list adds nothing.
         */
        private static void appendTargets(StringBuilder buffer, List<DnsTarget> list) {
            if (list != null) {
                synchronized (list) {
                    if (list != null && list.size() > 0) {
                        for (DnsTarget it : list) {
                            if (it != null) {
                                buffer.append(it);
                                buffer.append(",");
                            }
                        }

                    }
                }
            }
        }

        private static void addAllTargets(List<DnsTarget> list, List<DnsTarget> tlist) {
            if (tlist != null && tlist.size() > 0) {
                list.addAll(tlist);
            }
        }

        /**
         * Returns the list field for one of the five list types, or null for the single-slot and
         * manager-level types (fallback, legacy, backup, direct, extra) and for a list not yet
         * created.
         */
        private List<DnsTarget> listForType(int type) {
            if (type == DnsTarget.DnsTargetType.typePrimary) {
                return primaryTargets;
            }
            if (type == DnsTarget.DnsTargetType.typeSecondary) {
                return secondaryTargets;
            }
            if (type == DnsTarget.DnsTargetType.typeTertiary) {
                return tertiaryTargets;
            }
            if (type == DnsTarget.DnsTargetType.typeSecure) {
                return secureTargets;
            }
            if (type == DnsTarget.DnsTargetType.typeCustom) {
                return customTargets;
            }
            return null;
        }

        /**
         * Fallback and legacy types come from their single slots, and preferred types return the
         * head of their list; any other type, or an absent list, gives null. Reading the head
         * relies on created lists never being empty.
         */
        public final synchronized DnsTarget firstForType(int type) {
            if (type == DnsTarget.DnsTargetType.typeFallback) {
                return directTarget;
            }

            if (type == DnsTarget.DnsTargetType.typeLegacy) {
                return legacyTarget;
            }

            if (DnsTarget.isPreferred(type)) {
                List<DnsTarget> list = listForType(type);
                if (list != null) {
                    return list.get(0);
                }
            }
            return null;
        }

        /**
         * Finds target by identity in the list for its own type and returns its successor: with
         * three primary targets, the second gives the third and the third gives null. A target not
         * in that list also gives null.
         */
        public final synchronized DnsTarget nextAfter(DnsTarget target) {
            if (target == null) {
                return null;
            }

            List<DnsTarget> list = listForType(target.type);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (target == list.get(i)) {
                        if (i == list.size() - 1) {
                            return null;
                        }
                        return list.get(i + 1);
                    }
                }
            }

            return null;
        }

        /**
         * Builds a new list in a fixed priority order: the manager's default target, then primary,
         * secondary, tertiary, secure, direct, custom, legacy, and last the manager's local
         * target. pickBest walks this order, so the default target wins whenever it is neither
         * excluded nor pinned.
         */
        public final synchronized List<DnsTarget> allTargets() {
            List<DnsTarget> list = new ArrayList<DnsTarget>();
            list.add(defaultTarget);

            addAllTargets(list, primaryTargets);
            addAllTargets(list, secondaryTargets);
            addAllTargets(list, tertiaryTargets);
            addAllTargets(list, secureTargets);
            if (directTarget != null) {
                list.add(directTarget);
            }
            addAllTargets(list, customTargets);
            if (legacyTarget != null) {
                list.add(legacyTarget);
            }
            if (localTarget != null) {
                list.add(localTarget);
            }

            return list;
        }

        /**
         * Accepts only the five list types; any other type returns with no change. A URL already
         * in the same list, compared case-insensitively, is dropped so the first spelling keeps
         * its index, but the same URL may still appear under another type.
         */
        public final synchronized void addTarget(String url, int type) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            List<DnsTarget> list = null;
            if (type == DnsTarget.DnsTargetType.typePrimary) {
                if (primaryTargets == null) {
                    primaryTargets = new ArrayList<DnsTarget>();
                }
                list = primaryTargets;
            } else if (type == DnsTarget.DnsTargetType.typeSecondary) {
                if (secondaryTargets == null) {
                    secondaryTargets = new ArrayList<DnsTarget>();
                }
                list = secondaryTargets;
            } else if (type == DnsTarget.DnsTargetType.typeTertiary) {
                if (tertiaryTargets == null) {
                    tertiaryTargets = new ArrayList<DnsTarget>();
                }
                list = tertiaryTargets;
            } else if (type == DnsTarget.DnsTargetType.typeSecure) {
                if (secureTargets == null) {
                    secureTargets = new ArrayList<DnsTarget>();
                }
                list = secureTargets;
            } else if (type == DnsTarget.DnsTargetType.typeCustom) {
                if (customTargets == null) {
                    customTargets = new ArrayList<DnsTarget>();
                }
                list = customTargets;
            } else {
                return;
            }

            for (DnsTarget target : list) {
                if (url.equalsIgnoreCase(target.url)) {
                    return;
                }
            }

            DnsTarget target = new DnsTarget(url, type);
            target.index = sequence.getAndIncrement();
            list.add(target);
        }

        /**
         * Only the first non-empty URL is kept; later calls leave the existing direct target and
         * its index as they are.
         */
        public final synchronized void setDirectTarget(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (directTarget == null) {
                directTarget = new DnsTarget(url, DnsTarget.DnsTargetType.typeFallback);
                directTarget.index = sequence.getAndIncrement();
            }
        }

        /**
         * Same first-call-wins rule as setDirectTarget, applied to the legacy slot.
         */
        public final synchronized void setLegacyTarget(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (legacyTarget == null) {
                legacyTarget = new DnsTarget(url, DnsTarget.DnsTargetType.typeLegacy);
                legacyTarget.index = sequence.getAndIncrement();
            }
        }

        public final void markIgnored(boolean wifi) {
            if (wifi) {
                ignoreWhenTrue = true;
            } else {
                ignoreWhenFalse = true;
            }
        }

        /**
         * Returns true until markIgnored has been called with the same argument and false from
         * then on; the two argument values are tracked separately.
         */
        public final boolean shouldIgnore(boolean wifi) {
            if (wifi) {
                return !ignoreWhenTrue;
            }
            return !ignoreWhenFalse;
        }

        /**
         * Appends the comma after the encoded domain in every case, so the final deleteCharAt
         * always has a character to remove; with no targets it strips that comma and leaves just
         * the encoded domain.
         */
        @Override
        public final String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append(CheckUtil.encode(domain));
            buffer.append(",");
            appendTargets(buffer, primaryTargets);
            appendTargets(buffer, secondaryTargets);
            appendTargets(buffer, tertiaryTargets);
            appendTargets(buffer, secureTargets);
            if (directTarget != null) {
                buffer.append(directTarget);
                buffer.append(",");
            }
            appendTargets(buffer, customTargets);
            if (legacyTarget != null) {
                buffer.append(legacyTarget);
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1); // remove last ','
            return buffer.toString();
        }

    }

    /**
     * @return null when no domains found.
     */
    private DnsTarget nextFromAll(DnsTarget current) {
        // indexOf uses equals, which DnsTarget does not override, so matching is by identity; a
        // current target not in the list, including null, restarts at the first entry, and the
        // last entry yields null.
        synchronized (allTargets) {
            if (allTargets.size() > 0) {
                int index = allTargets.indexOf(current);
                if (index == -1) {
                    return allTargets.get(0);
                } else if (index == allTargets.size() - 1) {
                    return null;
                } else {
                    return allTargets.get(index + 1);
                }
            }
            return null;
        }
    }

    /**
     * @return null when current is last of group.
     */
    private DnsTarget nextInGroup(String hostname, DnsTarget current) {
        // Same walk as nextFromAll, but over the group's secure list and under the group's
        // monitor, so it cannot interleave with addTarget; a missing group, an absent list or the
        // last entry gives null.
        DnsGroup group = groups.get(hostname);
        if (group != null) {
            synchronized (group) {
                List<DnsTarget> targets = group.secureTargets;
                if (targets != null && targets.size() > 0) {
                    int index = targets.indexOf(current);
                    if (index == -1) {
                        return targets.get(0);
                    } else if (index == targets.size() - 1) {
                        return null;
                    } else {
                        return targets.get(index + 1);
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Tries sources in a fixed order and returns the first hit: the next secure target when
     * useHttps, the next shared allTargets entry when appendAll, the next target of the same list
     * when current has a preferred type and ignoreGroup is false, and then a walk over the type
     * orders. Returns defaultTarget when nothing else turns up.
     */
    public final DnsTarget nextTarget(String host, DnsTarget current, boolean followPrimary, boolean ignoreGroup,
            boolean appendAll, boolean useHttps) {
        // Caps the type walk at ten steps, the number of defined types, so it ends even if no type
        // yields a target.
        int i = DnsTarget.DnsTargetType.values().length; // safe guard.
        // 0 makes DnsTarget.nextType start at the first type of the chosen order when current is
        // null.
        int type = 0;
        DnsTarget target = null;

        if (useHttps) {
            target = nextInGroup(host, current);
            if (target != null) {
                return target;
            }
        }

        if (appendAll) {
            target = nextFromAll(current);
            if (target != null) {
                return target;
            }
        }

        if (current != null) {
            type = current.type;
            if (!ignoreGroup && DnsTarget.isPreferred(current.type)) {

                DnsGroup group = groups.get(host);
                if (group != null) {
                    target = group.nextAfter(current);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }

        // Each step moves the type along primaryOrder or fallbackOrder. Group types ask the group,
        // typeExtra takes localTarget (possibly null), and the one remaining type, typeBackup,
        // takes defaultTarget. Example: with followPrimary true and current the last primary
        // target, nextAfter finds nothing, the type moves from typePrimary to typeBackup, and
        // defaultTarget comes back.
        while (true) {
            if (target != null || i <= 0) {
                break;
            }

            type = DnsTarget.nextType(type, followPrimary);
            if (DnsTarget.isUsable(type)) {
                DnsGroup dnsGroup = groups.get(host);
                if (dnsGroup != null) {
                    target = dnsGroup.firstForType(type);
                }
            } else if (type == DnsTarget.DnsTargetType.typeExtra) {
                target = localTarget;
            } else {
                target = defaultTarget;
            }

            i--;
        }

        return target != null ? target : defaultTarget;
    }

    /**
     * nextFromAll and pendingCount lock this list object itself while reading it.
     */
    public final List<DnsTarget> allTargets = new ArrayList<DnsTarget>();

    /**
     * Looks only at the group for the current network key. With https it first returns the
     * earliest secure target not in exclude, ignoring the pinned flag. Otherwise, or when no
     * secure target is left, it returns the earliest target in allTargets() order that is neither
     * excluded nor pinned. exclude must be non-null whenever that group exists, because the
     * default target is always checked against it.
     */
    public final synchronized DnsTarget pickBest(List<DnsTarget> exclude, boolean https) {
        String key = NetworkState.getKey();
        DnsGroup group = groups.get(key);
        if (group != null) {
            List<DnsTarget> all = group.allTargets();
            if (https) {
                for (DnsTarget target : all) {
                    if (target.type == DnsTarget.DnsTargetType.typeSecure && !exclude.contains(target)) {
                        return target;
                    }
                }
            }
            for (DnsTarget target : all) {
                if (!exclude.contains(target) && !target.pinned) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * The lock on the map makes lookup and insert one step among getGroup callers, so two threads
     * asking for the same new key end up with one group; an empty key gives null and creates
     * nothing.
     */
    public final DnsGroup getGroup(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DnsGroup search = null;
        synchronized (groups) {
            search = groups.get(key);
            if (search == null) {
                search = new DnsGroup(key);
                groups.put(key, search);
            }
        }
        return search;
    }

    public final void addRecord(String key, String url, int type) {
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            try {
                String host = new URL(url).getHost();
                // bracketed host is an IPv6 literal
                if (host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
                    if (NetworkState.getType() == 1) {
                        return;
                    }
                } else if (AddressUtils.isIp(host)) {
                    if (NetworkState.getType() == 3) {
                        return;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }

            DnsGroup group = getGroup(key);
            if (group != null) {
                group.addTarget(url, type);
            }
        }
    }

    /**
     * An empty key gives false and a key with no group gives true. Otherwise the result is true
     * until markUsed has been called for that key with the same flag.
     */
    public final boolean canUse(boolean plus) {
        NetworkState.refresh();
        String key = NetworkState.getKey();

        if (TextUtils.isEmpty(key)) {
            return false;
        }
        DnsGroup group = groups.get(key);
        if (group == null) {
            return true;
        }
        return group.shouldIgnore(plus);
    }

    public final int pendingCount() {
        synchronized (allTargets) {
            return allTargets.size();
        }
    }

    /**
     * Goes through getGroup, unlike canUse, so it creates the group for the current key if needed
     * before setting the marker.
     */
    public final void markUsed(boolean ignore) {
        NetworkState.refresh();
        String key = NetworkState.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DnsGroup group = getGroup(key);
        if (group != null) {
            group.markIgnored(ignore);
        }
    }

    /**
     * Writes '0,' plus the default target and '1,' plus the local target, each closed by ';', and
     * then every group's string followed by ';' in the map's iteration order. Example: a default
     * target with index 0 and type typeBackup starts the output with 0,0:1: and then its encoded
     * URL.
     */
    public final String serialize() {
        StringBuilder buffer = new StringBuilder();
        if (defaultTarget != null) {
            buffer.append(0 + ",");
            buffer.append(defaultTarget);
            buffer.append(";");
        }
        if (localTarget != null) {
            buffer.append(1 + ",");
            buffer.append(localTarget);
            buffer.append(";");
        }
        for (String key : groups.keySet()) {
            DnsGroup group = groups.get(key);
            if (group != null) {
                buffer.append(group);
                buffer.append(";");
            }
        }
        return buffer.toString();
    }

}
