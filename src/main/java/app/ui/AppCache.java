/*
 * Process-wide static store for the category queue, fetched movie records, the current movie and
 * category, EPG programs and a channel index. Only getQueueNames and addRecords take the shared
 * lock; other code reads and writes the public fields directly.
 */
package app.ui;

import app.model.EpgProgram;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public final class AppCache {

    public static HashMap<String, Integer> channelIndex = new HashMap<>();

    // 동기화 락
    public static Object lock = new Object();

    public static Vector<Category> queue = new Vector<>();
    public static Vector<VodMovie> records = new Vector<>();

    public static VodMovie currentMovie = null;
    public static Category currentCategory = null;

    public static Vector<EpgProgram> epgPrograms = new Vector<>();

    static {
        new LinkedList<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
    }

    /**
     * 대기열 항목 이름 목록 반환.
     *
     * @return 카테고리 제목 Vector
     */
    public static Vector<String> getQueueNames() {
        synchronized (lock) {
            // Builds a fresh Vector of titles, so callers can change the result without touching
            // the queue; an empty queue gives an empty Vector.
            Vector<String> q = new Vector<>();

            for (Category item : queue) {
                q.add(item.title);
            }

            return q;
        }
    }

    /**
     * 기록 컬렉션에 항목 추가.
     *
     * @param data 항목 Vector
     */
    public static void addRecords(Vector<VodMovie> data) {
        synchronized (lock) {
            // Appends in the given order and keeps duplicates; a null argument throws
            // NullPointerException while the lock is held, and the lock is released as the
            // exception leaves the block.
            for (VodMovie item : data) {
                records.add(item);
            }
        }
    }
}
