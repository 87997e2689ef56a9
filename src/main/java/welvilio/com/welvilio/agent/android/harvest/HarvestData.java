package welvilio.com.welvilio.agent.android.harvest;

import java.util.Map;

/**
 * 采集统计时所需的数据集合
 *
 */
public final class HarvestData {
    /**
     * Defaults are empty strings and zero, never null.
     */
    String                name        = "";
    String                value       = "";
    long                  timestamp   = 0;
   
    
                          Map attributes;

    /**
     * The store argument is ignored and no field is set from it.
     */
    public HarvestData(SessionCollector store) {}

    /**
     * Gets the attributes mapped to this harvestable.
     * 
     * @return the attribute map, may be null
     */
    public final Map getAttributes() {
        // No shown code assigns this field, so it stays null unless set elsewhere in the package.
        return attributes;
    }
}
