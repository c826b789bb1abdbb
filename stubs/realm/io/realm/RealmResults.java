/*
 * Stand-in for Realm's RealmResults, the list a Realm query returns. Realm's native engine does not
 * run on the JVM, so RealmController keeps the catalogue in memory and answers with this list.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A plain mutable ArrayList, unlike Realm's RealmResults, which is live and rejects add and
 * remove.
 */
public class RealmResults<E> extends ArrayList<E> {
}
