package com.evbevia.app.ui

import com.evbevia.app.domain.model.MedicineGroup

/**
 * Internal: MedicineGroup comparator used by [refreshHome].
 *
 * Sorts MedicineGroup entries descending by productCount.
 */
class MainViewModelRefreshHomeComparator : Comparator<MedicineGroup> {
    /**
     * Arguments are swapped in compareValues, so a larger productCount sorts first, e.g. counts 3,
     * 10, 5 become 10, 5, 3.
     */
    override fun compare(a: MedicineGroup, b: MedicineGroup): Int =
        compareValues(b.productCount, a.productCount)
}
