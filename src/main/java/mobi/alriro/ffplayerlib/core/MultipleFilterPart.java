/*
 * Switches the inherited filterType through a repeating sequence of filter items, each lasting its
 * own time. setPlayTime finds where the time elapsed since runTime falls in the sequence, and it
 * restarts the cycle once that time is past the end.
 */
package mobi.alriro.ffplayerlib.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MultipleFilterPart extends FilterPart {
    private List<FilterItem> filterItemList;
    private GPUFilterType flickerType;
    private long runTime=-1;
    public MultipleFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
        flickerType=filterType;
        filterItemList=new ArrayList<>();
    }

    @Override
    public void setPlayTime(long time) {
        // With items A 100 and B 200 and runTime 0, time 250 is below the sum 300 and picks B.
        // Time 350 passes every sum, so filterType stays unchanged and runTime becomes 350. Time
        // going backwards also resets runTime.
        long offsetTime=time-runTime;
        long sumTime=0;
        boolean isFind=false;
        if(offsetTime<0){
            Log.i("MyData"," offset "+offsetTime);
            runTime=time;
        }
        for(FilterItem f:filterItemList){
            sumTime+=f.time;
            if(offsetTime<sumTime){
                filterType=f.filterType;
                isFind=true;
                break;
            }
        }
        if(!isFind){
            runTime=time;
        }
    }
    public void addFilterItem(GPUFilterType filterType,long time){
        FilterItem filterItem=new FilterItem(filterType,time);
        filterItemList.add(filterItem);
    }

    public class FilterItem{
        private GPUFilterType filterType;
        private long time;
        public FilterItem(GPUFilterType filterType,long time){
            this.filterType=filterType;
            this.time=time;
        }
    }
}
