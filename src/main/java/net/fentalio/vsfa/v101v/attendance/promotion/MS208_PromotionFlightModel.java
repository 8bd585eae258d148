/*
 * Works out which promotion flights each customer may choose. Customer-to-MS237 links are turned
 * into MS208 flight entities through an MS237-to-MS208 id map, and each link gets a separate
 * entity carrying its MS237 id; the shared "rest" flights are then appended. A default list built
 * the same way covers customers without links, and the full flight map is the last fallback. init
 * must finish before any lookup: the three plain getters throw if it has not run, and the
 * by-customer lookups use its maps directly.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.VSfaApplication;

public class MS208_PromotionFlightModel {

    /**
     * Customer id to that customer's linked flight copies followed by the rest flights; filled by
     * init.
     */
    protected Map<String, List<MS208_PromotionFlightEntity>> mCustomerIdAndPromotionFlightEntityListMap;
    /**
     * Used for customers with no usable links: the default-linked flight copies followed by the
     * rest flights.
     */
    protected List<MS208_PromotionFlightEntity> mDefaultPromotionFlightEntityList;

    /**
     * Every MS208 flight keyed by TID; used for lookups during init and as the final fallback.
     */
    protected Map<String,MS208_PromotionFlightEntity> mPromotionFlightIdAndEntityMap;

    public void init() {
        // Groups MS237 ids by customer id, keeping first-seen order and dropping repeated pairs,
        // e.g. (C1,A1),(C1,A1),(C1,A2) gives C1→[A1,A2].
        Map<String, List<String>> customerPromotionFlightMap = new HashMap<>();
        for(KeyValueEntity pair:MS237_AttendanceCMEntity.DAO.getCustomerPromotionFlightList()){
            String customerId = pair.getKey();
            String flightId = pair.getValue();
            List<String> flightIdList = customerPromotionFlightMap.get(customerId);
            if(flightIdList == null){
                flightIdList = new ArrayList<>();
                customerPromotionFlightMap.put(customerId, flightIdList);
            }
            if(!flightIdList.contains(flightId)){
                flightIdList.add(flightId);
            }
        }
        List<String> defaultFlightIdList = MS237_AttendanceCMEntity.DAO.getDefaultMs237IdList();
        // Translates an MS237 id into the MS208 flight id used to look up flights; ids with no
        // mapping or no matching flight are skipped below.
        Map<String, String> flightIdAndFlightId = MS237_AttendanceCMEntity.DAO.getMs237IdAndMs208IdMap();
        mPromotionFlightIdAndEntityMap = new MS208_PromotionFlightEntity.DAO(VSfaApplication.getInstance()).getPromotionFlightMap();
        List<String> restPromotionFlightIdList = MS237_AttendanceCMEntity.DAO.getRestPromotionFlightIdList();

        // Rest flights are the cached instances themselves, not copies, and they carry no MS237
        // id; unknown ids and repeats are skipped.
        List<MS208_PromotionFlightEntity> restPromotionFlightEntityList = new ArrayList<>(restPromotionFlightIdList.size());
        for(String forValue: restPromotionFlightIdList){
            MS208_PromotionFlightEntity ms208_promotionFlightEntity = mPromotionFlightIdAndEntityMap.get(forValue);
            if(ms208_promotionFlightEntity != null && !restPromotionFlightEntityList.contains(ms208_promotionFlightEntity)){
                restPromotionFlightEntityList.add(ms208_promotionFlightEntity);
            }
        }


        mCustomerIdAndPromotionFlightEntityListMap = new HashMap<>(customerPromotionFlightMap.size());
        for(Map.Entry<String, List<String>> entry:customerPromotionFlightMap.entrySet()){
            String customerId = entry.getKey();
            List<String> ms237FlightIdList = entry.getValue();
            List<MS208_PromotionFlightEntity> ms208FlightEntityList = new ArrayList<>(ms237FlightIdList.size());
            for(String forValue: ms237FlightIdList){
                String ms208flightId = flightIdAndFlightId.get(forValue);
                MS208_PromotionFlightEntity ms208_promotionFlightEntity = mPromotionFlightIdAndEntityMap.get(ms208flightId);
                if(ms208_promotionFlightEntity != null){
                    // A new entity object is made so that setting the MS237 id does not touch the
                    // cached entity, letting one flight appear with different MS237 ids for
                    // different customers.
                    MS208_PromotionFlightEntity newEntity = new MS208_PromotionFlightEntity();
                    newEntity.setValues(ms208_promotionFlightEntity.getValues());
                    newEntity.setMS237_AttendanceCMTid(forValue);
                    ms208FlightEntityList.add(newEntity);
                }
            }
            // Rest flights follow the linked ones, e.g. links [A1→F1] and rest [F9] give [copy of
            // F1 tagged A1, F9]; a customer whose links all fail still gets the rest flights here.
            ms208FlightEntityList.addAll(restPromotionFlightEntityList);
            mCustomerIdAndPromotionFlightEntityListMap.put(customerId, ms208FlightEntityList);
        }
        // Built exactly like a customer's list, but from the default MS237 ids.
        mDefaultPromotionFlightEntityList = new ArrayList<>(defaultFlightIdList.size());
        for(String forValue: defaultFlightIdList){
            String ms208flightId = flightIdAndFlightId.get(forValue);
            MS208_PromotionFlightEntity ms208_promotionFlightEntity = mPromotionFlightIdAndEntityMap.get(ms208flightId);
            if(ms208_promotionFlightEntity != null){
                MS208_PromotionFlightEntity newEntity = new MS208_PromotionFlightEntity();
                newEntity.setValues(ms208_promotionFlightEntity.getValues());
                newEntity.setMS237_AttendanceCMTid(forValue);
                mDefaultPromotionFlightEntityList.add(newEntity);
            }
        }
        mDefaultPromotionFlightEntityList.addAll(restPromotionFlightEntityList);
    }

    public List<MS208_PromotionFlightEntity> getPromotionFlightEntityListByCustomerId(String customerId) {
        List<MS208_PromotionFlightEntity> promotionFlightEntityList = mCustomerIdAndPromotionFlightEntityListMap.get(customerId);
        // Fallback order: a non-empty customer list, otherwise a non-empty default list, otherwise
        // every flight; e.g. an unknown customer with no defaults and no rest flights gets all
        // flights.
        if(promotionFlightEntityList != null && promotionFlightEntityList.size()>0){
            return promotionFlightEntityList;
        }else if(mDefaultPromotionFlightEntityList.size()>0){
            return mDefaultPromotionFlightEntityList;
        }else{
            // A new list is built on each call, in the map's iteration order.
            return new ArrayList<>(mPromotionFlightIdAndEntityMap.values());
        }
    }

    public List<KeyValueEntity> getPromotionFlightKeyValueEntityListByCustomerId(String customerId) {
        List<KeyValueEntity> list = new ArrayList<>();
        for (MS208_PromotionFlightEntity promotionFlightEntity : getPromotionFlightEntityListByCustomerId(customerId)) {
            // The key is the flight's TID and the value its FlightDesc; the attached MS237 id is
            // not included.
            list.add(new KeyValueEntity(promotionFlightEntity.getTID(), promotionFlightEntity.getFlightDesc()));
        }
        return list;
    }

    public Map<String,MS208_PromotionFlightEntity> getPromotionFlightIdAndEntityMap() {
        // A null map means init has not run yet, so this fails instead of returning null.
        if(mPromotionFlightIdAndEntityMap == null) {
            throw new RuntimeException("需要先执行完init函数");
        }
        return mPromotionFlightIdAndEntityMap;
    }

    public Map<String, List<MS208_PromotionFlightEntity>> getCustomerIdAndPromotionFlightEntityListMap() {
        if(mCustomerIdAndPromotionFlightEntityListMap == null) {
            throw new RuntimeException("需要先执行完init函数");
        }
        return mCustomerIdAndPromotionFlightEntityListMap;
    }

    public List<MS208_PromotionFlightEntity> getDefaultPromotionFlightEntityList() {
        if(mDefaultPromotionFlightEntityList == null) {
            throw new RuntimeException("需要先执行完init函数");
        }
        return mDefaultPromotionFlightEntityList;
    }

}
