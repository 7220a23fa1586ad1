// Stand-in for Baidu's offline map class MKOfflineMap: lists the cities of cities.txt and "downloads"
// their packages with no server: one city at a time, the others waiting in order, a Handler on the
// main looper adding BYTES_PER_STEP every STEP_MS and reporting each step to the listener. The
// download states live as long as the process, so a new MKOfflineMap sees earlier downloads.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;

    static final long STEP_MS = 500;
    static final int BYTES_PER_STEP = 4 * 1024 * 1024;

    /** {cityID, name, size in bytes}, from cities.txt beside this class; a row with size 0 opens a
     *  province holding the cities after it. */
    private static final List<Object[]> CITIES = load();

    private static List<Object[]> load() {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MKOfflineMap.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(",");
                if (f.length == 3) rows.add(new Object[]{Integer.valueOf(f[0].trim()), f[1].trim(), Integer.valueOf(f[2].trim())});
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** cityID -> state, in the order downloads were asked for. */
    private static final Map<Integer, MKOLUpdateElement> sElements = new LinkedHashMap<Integer, MKOLUpdateElement>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener mListener;
    private boolean mStepPosted;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mStepPosted = false;
            MKOLUpdateElement e = current();
            if (e == null) return;
            e.status = MKOLUpdateElement.DOWNLOADING;
            e.size = Math.min(e.serversize, e.size + BYTES_PER_STEP);
            e.ratio = (int) (e.size * 100L / e.serversize);
            if (e.ratio == 100) e.status = MKOLUpdateElement.FINISHED;
            if (mListener != null) mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
            schedule();
        }
    };

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        schedule();
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        MKOLSearchRecord province = null;
        for (Object[] row : CITIES) {
            MKOLSearchRecord r = record(row);
            if (r.size == 0) {
                r.cityType = 1;
                r.childCities = new ArrayList<MKOLSearchRecord>();
                province = r;
                list.add(r);
            } else if (province != null) {
                province.childCities.add(r);
                province.size += r.size;
            } else {
                r.cityType = r.cityID == 1 ? 0 : 2;
                list.add(r);
            }
        }
        return list;
    }

    /** null when no city was ever started. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        if (sElements.isEmpty()) return null;
        ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
        for (MKOLUpdateElement e : sElements.values()) {
            list.add(e.copy());
        }
        return list;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        MKOLUpdateElement e = sElements.get(cityID);
        return e == null ? null : e.copy();
    }

    /** Starts or resumes a city; it waits while another city downloads. */
    public boolean start(int cityID) {
        MKOLUpdateElement e = sElements.get(cityID);
        if (e == null) {
            Object[] row = find(cityID);
            if (row == null || (Integer) row[2] == 0) return false;
            e = new MKOLUpdateElement();
            e.cityID = cityID;
            e.cityName = (String) row[1];
            e.serversize = (Integer) row[2];
            sElements.put(cityID, e);
        } else if (e.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        if (e.status != MKOLUpdateElement.DOWNLOADING) e.status = MKOLUpdateElement.WAITING;
        schedule();
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement e = sElements.get(cityID);
        if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        schedule();
        return true;
    }

    /** Fetches a downloaded city's package again. */
    public boolean update(int cityID) {
        MKOLUpdateElement e = sElements.get(cityID);
        if (e == null || e.status != MKOLUpdateElement.FINISHED) return false;
        e.size = 0;
        e.ratio = 0;
        e.status = MKOLUpdateElement.WAITING;
        schedule();
        return true;
    }

    public boolean remove(int cityID) {
        if (sElements.remove(cityID) == null) return false;
        schedule();
        return true;
    }

    /** Stops this instance's downloads; started cities stay suspended for the next instance. */
    public void destroy() {
        mHandler.removeCallbacks(mStep);
        mStepPosted = false;
        mListener = null;
        for (MKOLUpdateElement e : sElements.values()) {
            if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
                e.status = MKOLUpdateElement.SUSPENDED;
            }
        }
    }

    /** The city downloading now, else the first one waiting. */
    private static MKOLUpdateElement current() {
        MKOLUpdateElement waiting = null;
        for (MKOLUpdateElement e : sElements.values()) {
            if (e.status == MKOLUpdateElement.DOWNLOADING) return e;
            if (waiting == null && e.status == MKOLUpdateElement.WAITING) waiting = e;
        }
        return waiting;
    }

    private void schedule() {
        if (!mStepPosted && current() != null) {
            mStepPosted = mHandler.postDelayed(mStep, STEP_MS);
        }
    }

    private static Object[] find(int cityID) {
        for (Object[] row : CITIES) {
            if ((Integer) row[0] == cityID) return row;
        }
        return null;
    }

    private static MKOLSearchRecord record(Object[] row) {
        MKOLSearchRecord r = new MKOLSearchRecord();
        r.cityID = (Integer) row[0];
        r.cityName = (String) row[1];
        r.size = (Integer) row[2];
        return r;
    }
}
