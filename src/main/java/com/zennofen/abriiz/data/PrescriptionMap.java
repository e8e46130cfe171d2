/*
 * Maps prescription ids to prescriptions and lazily builds sorted weekday and weekend lists of
 * scheduled doses from them. Each list is built on its first request and cached. The clear, put,
 * putAll and remove overrides drop both caches, so the next request rebuilds them from the current
 * entries. PrescriptionMapConverter defines the XML form.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@XStreamAlias("Prescriptions")
@XStreamConverter(value = PrescriptionMapConverter.class)
public class PrescriptionMap extends HashMap<Integer, Prescription> {
    private static final long serialVersionUID = 1L;
    
    private List<DoseSchedule> mWeekdaySchedule;
    private List<DoseSchedule> mWeekendSchedule;
    
    public PrescriptionMap() {
        super();
    }
    
    public List<DoseSchedule> getWeekdaySchedule() {
        if (mWeekdaySchedule == null) {
            mWeekdaySchedule = getSchedule(DayType.WEEKDAY);
        }
        return mWeekdaySchedule;
    }
    
    public List<DoseSchedule> getWeekendSchedule() {
        if (mWeekendSchedule == null) {
            mWeekendSchedule = getSchedule(DayType.WEEKEND);
        }
        return mWeekendSchedule;
    }

    /**
     * Keeps a dose only when its alarm exists and is enabled, and only when DoseSchedule.get
     * returns a schedule for the given day type. The collected list is then sorted with
     * DoseScheduleComparer(true).
     */
    private List<DoseSchedule> getSchedule(DayType dayType) {
        List<DoseSchedule> doses = new ArrayList<DoseSchedule>();
        for (Integer rxId : keySet()) {
            Prescription rx = get(rxId);
            for (Integer doseId : rx.getDoses().keySet()) {
                Dose dose = rx.getDoses().get(doseId);
                if (dose != null && dose.getAlarm() != null && dose.getAlarm().getAlarmEnabled()) {
                    DoseSchedule sched = DoseSchedule.get(dayType, rx, dose);
                    if (sched != null) {
                        doses.add(sched);
                    }
                }
            }
        }
        Collections.sort(doses, new DoseScheduleComparer(true));
        return doses;
    }

    /**
     * The caches are cleared only when the map itself changes. Edits to a stored Prescription or
     * its doses leave the cached lists as they were.
     */
    private void clearSchedules() {
        mWeekdaySchedule = null;
        mWeekendSchedule = null;
    }
    
    @Override
    public void clear() {
        clearSchedules();
        super.clear();
    }

    @Override
    public Prescription put(Integer key, Prescription value) {
        clearSchedules();
        // The key argument is ignored, and the entry is stored under the prescription's own id.
        return put(value);
    }

    public Prescription put(Prescription value) {
        clearSchedules();
        return super.put(value.getPrescriptionId(), value);
    }

    @Override
    public void putAll(Map<? extends Integer, ? extends Prescription> map) {
        clearSchedules();
        super.putAll(map);
    }

    @Override
    public Prescription remove(Object key) {
        clearSchedules();
        return super.remove(key);
    }
}
