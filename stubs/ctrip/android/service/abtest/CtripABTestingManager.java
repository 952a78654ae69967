package ctrip.android.service.abtest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host app's A/B test service: an in-memory cache of results by experiment code. */
public class CtripABTestingManager {

    public static class CtripABTestResultModel {
        public String expCode;
        public String expVersion;
    }

    private static final CtripABTestingManager INSTANCE = new CtripABTestingManager();
    private final Map<String, CtripABTestResultModel> cache = new LinkedHashMap<String, CtripABTestResultModel>();
    private final Map<String, CtripABTestResultModel> kept = new LinkedHashMap<String, CtripABTestResultModel>();

    public static CtripABTestingManager getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<CtripABTestResultModel> getCachedABTestExpArray() {
        return new ArrayList<CtripABTestResultModel>(cache.values());
    }

    public synchronized void setAbtestResultList(ArrayList<CtripABTestResultModel> results) {
        putAll(cache, results);
    }

    public synchronized void addKeepAbTestItems(ArrayList<CtripABTestResultModel> items) {
        putAll(kept, items);
    }

    public synchronized ArrayList<CtripABTestResultModel> getKeepAbTestItems() {
        return new ArrayList<CtripABTestResultModel>(kept.values());
    }

    public synchronized CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> ext) {
        return cache.get(expCode);
    }

    private static void putAll(Map<String, CtripABTestResultModel> map, ArrayList<CtripABTestResultModel> models) {
        if (models == null) {
            return;
        }
        for (CtripABTestResultModel model : models) {
            if (model != null && model.expCode != null) {
                map.put(model.expCode, model);
            }
        }
    }
}
