/*
 * Holds exchange selections keyed by id-status strings: the chosen list, a self-exchange flag per
 * selection, each selection's return id-statuses, and small and big counts per return id-status.
 */
package net.fentalio.vsfa.v104v.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.v001v.common.INeedSaveData;

public class ExchangeProductNeedSaveData implements INeedSaveData
{
    public final List<String> mSelecedIdStatusList = new ArrayList<>();
    public final Map<String,Boolean> mSelecedIdStatusAndIsExchangeSelfMap = new HashMap<>();
    public final Map<String,List<String>> mSelecedIdStatusAndReturnIdStatusesMap = new HashMap<>();
    public final Map<String,Integer> mSelecedReturnIdStatusAndSmallCountMap = new HashMap<>();
    public final Map<String,Integer> mSelecedReturnIdStatusAndBigCountMap = new HashMap<>();
}
