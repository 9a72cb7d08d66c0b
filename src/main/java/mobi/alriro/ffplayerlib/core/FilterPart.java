/*
 * Marks a time range over which a GPU filter type applies, keeping its start, end and a derived
 * length that setStartTime and setEndTime recompute whenever a bound moves.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class FilterPart implements PartInterface {

    protected GPUFilterType filterType = GPUFilterType.NOFILTER;
    /**
     * Copy of the constructor's filter type that no shown method changes; hashCode uses it, so the
     * hash stays fixed even if a subclass reassigns the protected filterType.
     */
    private GPUFilterType oriFilterType = GPUFilterType.NOFILTER;
    protected long startTime;
    protected long endTime;
    protected double lengthInTime;

	public FilterPart(GPUFilterType filterType,long startTime, long endTime) {
        this.filterType = filterType;
        this.oriFilterType = this.filterType;
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = this.endTime - this.startTime;
	}

	public double getLengthInTime() {
		return lengthInTime;
	}

    public GPUFilterType getFilterType() {
        return filterType;
    }

    @Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		// Bounds are not checked against each other, so moving start past end gives a negative
		// length: start 500 and end 300 give -200.
		lengthInTime = endTime - startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
	}

	@Override
	public boolean contains(long time) {
		// Closed range: a time equal to endTime is inside, whereas AudioPart leaves it out.
		return startTime <= time && time <= endTime;
	}

	@Override
	public int hashCode() {
        return oriFilterType.hashCode();
    }

    public void setPlayTime(long playTime) {

    }
}
