/*
 * Keeps a GPU filter in step with video playback. playTime finds which of the project's filter
 * parts covers the current time and passes that time to the time-driven filters of the active
 * group. It builds a new filter only when the chosen type or spotlight part changes, and reports
 * it through FilterHandlerListener. createFilterPart appends a part built for its type, while
 * changeFilterPart re-inserts a part and trims, drops or splits the parts it overlaps.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class FilterPartHandler {
	private VideoProject videoProject;
	private GPUFilterType filterType = GPUFilterType.NOFILTER;
	private List<FilterPart> filterParts;
	private long nowPlayTime;
	private FilterHandlerListener filterHandlerListener;
	private GPUImageFilter nowFilter;
	private FilterPart nowFilterPart;
	private Context context;

	public FilterPartHandler(VideoProject videoProject,Context context) {
		this.videoProject = videoProject;
		filterParts = videoProject.getFilterPartList();
		this.context=context;
	}


	public void playTime(long time) {
		nowPlayTime = time;
		GPUFilterType old = filterType;
		boolean change = false;
		boolean found = false;
		boolean need = true;
		// Every part is checked, so when several contain the time, the last match in the project's
		// order sets the type and current part.
		for (int i = 0; i < videoProject.getFilterPartSize(); i++) {
			FilterPart filterPart = videoProject.getFilterPart(i);
			
			if (filterPart.contains(nowPlayTime)) {
				// a different spotlight part requires a new filter even if the type stays the same
				if(need && nowFilterPart instanceof SpotlightFilterPart){
					change = (nowFilterPart!=filterPart);
					need = false;
				}else{
					change = false;
				}
				nowFilterPart = filterPart;
				filterPart.setPlayTime(nowPlayTime);
				filterType = filterPart.getFilterType();
				found = true;
			} 
		}
		
		if(!found){
			filterType = GPUFilterType.NOFILTER;
			nowFilterPart = null;
		}
		
		
		// This runs before any replacement below, so a newly created filter first receives the
		// time on the following call.
		if (nowFilter != null && nowFilter instanceof GPUImageFilterGroup) {
			for (GPUImageFilter filterm : ((GPUImageFilterGroup) nowFilter).getFilters()) {
				if (filterm instanceof FilterTimeChangeListener) {
					FilterTimeChangeListener  filterTime=(FilterTimeChangeListener) filterm;
					filterTime.setTime(nowPlayTime);
				}
			}
		} 
		
		if (change || filterType != old) {
			// Spotlight parts supply their own filter instance; every other type gets a fresh one
			// from the factory.
			if(nowFilterPart instanceof SpotlightFilterPart){
				nowFilter = ((SpotlightFilterPart) nowFilterPart).getFilter();
			}else{
				nowFilter = GPUFilterFactory.createFilterForType(context, filterType);			
			}
			if (filterHandlerListener != null) {
				filterHandlerListener.onChangeFilter(nowFilter);
			}
		}
	}
	
	public FilterPart getNowFilterPart() {
		return nowFilterPart;
	}


	public FilterPart createFilterPart(GPUFilterType filterType, long startTime,
			long endTime) {
		FilterPart filterPart;
		if(filterType == GPUFilterType.VIDEO_BIG1){
			MultipleFilterPart mutigleFilter=new MultipleFilterPart(filterType, startTime, endTime);
			mutigleFilter.addFilterItem(GPUFilterType.VIDEO_BIG1, 120);
			mutigleFilter.addFilterItem(GPUFilterType.NOFILTER, 50);
			mutigleFilter.addFilterItem(GPUFilterType.VIDEO_BIG1_1, 120);
			mutigleFilter.addFilterItem(GPUFilterType.NOFILTER, 400);
			filterPart = mutigleFilter;
		}else if(filterType == GPUFilterType.VIDEO_BIG2){
			MultipleFilterPart mutigleFilter=new MultipleFilterPart(filterType, startTime, endTime);
			mutigleFilter.addFilterItem(filterType, 180);
			mutigleFilter.addFilterItem(GPUFilterType.NOFILTER, 300);
			filterPart = mutigleFilter;
		}else if(filterType == GPUFilterType.VIDEO_INVERT){
			MultipleFilterPart mutigleFilter=new MultipleFilterPart(filterType, startTime, endTime);
			mutigleFilter.addFilterItem(filterType, 120);
			mutigleFilter.addFilterItem(GPUFilterType.NOFILTER, 120);
			filterPart = mutigleFilter;
		}else if(filterType == GPUFilterType.SPOTLIGHT){
			SpotlightFilterPart spotlightFilterPart = new SpotlightFilterPart(filterType, startTime, endTime,videoProject);
			spotlightFilterPart.setIntervalTime(200);
			filterPart = spotlightFilterPart;
		}else{
			filterPart = new FilterPart(filterType, startTime, endTime);
		}
		// The part is appended as is; overlapping parts are left unchanged here.
		videoProject.addFilterPart(filterPart);
		return filterPart;
	}

	public FilterPart changeFilterPart(FilterPart filterPart) {
		if (filterPart==null) {
			return null;
		}
			// Removed first so the loop below does not trim the part against itself; it is added
			// back at the end.
			videoProject.delFilterPart(filterPart);
			List<FilterPart> addList=new ArrayList<FilterPart>();
			addList.add(filterPart);
			List<FilterPart> filterPartList = videoProject.getFilterPartList();
			Iterator<FilterPart> iterator = filterPartList.iterator();
			// trim, drop or split the existing parts that overlap the new one
			while (iterator.hasNext()) {
				FilterPart oldPart = iterator.next();
				// Saved before any change, because the split case shortens oldPart before building
				// its tail.
				long end=oldPart.getEndTime();
				// Old part starts inside the new one: new [100,300] and old [200,500] leave old as
				// [301,500], and an old part ending by 300 is dropped.
				if(filterPart.contains(oldPart.getStartTime())){
					long filterPartEnd=filterPart.getEndTime();
					if(filterPartEnd >= oldPart.getEndTime()){
						iterator.remove();
					}else{
						oldPart.setStartTime(filterPartEnd+1);
					}
				}else if(filterPart.contains(oldPart.getEndTime())){
					long filterPartStart=filterPart.getStartTime();
					if(filterPartStart <= oldPart.getStartTime()){
						iterator.remove();
					}else{
						oldPart.setEndTime(filterPartStart - 1);
					}
				}else if(oldPart.contains(filterPart.getStartTime()) &&
						oldPart.contains(filterPart.getEndTime())){
					// New part lies inside the old one, and an edge within 100 of the old edge
					// counts as shared: old [0,1000] with new [50,600] becomes [601,1000], while
					// new [400,600] leaves [0,399] plus a tail [601,1000].
					if(Math.abs(filterPart.getStartTime()-oldPart.getStartTime())<100 
							&& Math.abs(filterPart.getEndTime()-oldPart.getEndTime())<100){
						iterator.remove();
					}else if(Math.abs(filterPart.getStartTime()-oldPart.getStartTime())<100){
						oldPart.setStartTime(filterPart.getEndTime()+1);
					}else if(Math.abs(filterPart.getEndTime()-oldPart.getEndTime())<100){
						oldPart.setEndTime(filterPart.getStartTime()-1);
					}else{
						oldPart.setEndTime(filterPart.getStartTime() - 1);
						// The tail is a plain FilterPart carrying only the old type, whatever
						// subclass oldPart was.
						FilterPart newPart=new FilterPart(oldPart.getFilterType(), filterPart.getEndTime()+1, end);
						addList.add(newPart);
					}
				}
			}
			// Added only after the loop so the iterated list is not structurally changed during
			// iteration.
			for (FilterPart filterPart2 : addList) {
				videoProject.addFilterPart(filterPart2);
			}
		return filterPart;
	}
	
	public interface FilterHandlerListener {
		void onChangeFilter(GPUImageFilter filter);
	}
	
	public void destroy(){
		for(FilterPart filterPart:filterParts){
			if(filterPart instanceof SpotlightFilterPart){
				SpotlightFilterPart spotlightFilterPart = (SpotlightFilterPart) filterPart;
				spotlightFilterPart.destroyImage();
			} 
		}
	}
	
	

	public GPUImageFilter getNowFilter() {
		return nowFilter;
	}

	public void setFilterHandlerListener(
			FilterHandlerListener filterHandlerListener) {
		this.filterHandlerListener = filterHandlerListener;
	}

	/**
	 * No filter is built here; the next playTime compares the type it finds against this value.
	 */
	public void setFilterType(GPUFilterType filterType){
		this.filterType = filterType;
	}
	
}
