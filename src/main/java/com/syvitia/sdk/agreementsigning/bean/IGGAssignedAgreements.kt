/*
 * Wraps an optional agreement list and offers a type-ordered copy and a first-match lookup by
 * type. Both return null for a null list, and orderInType also does so for an empty one.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAssignedAgreements {
    var agreements: List<IGGAgreement>? = null

    fun orderInType(agreementsOrderInType: List<Int>): List<IGGAgreement>? {
        if (agreements == null) {
            return null
        }

        if (agreements!!.isEmpty()) {
            return null
        }

        val newAgreements = mutableListOf<IGGAgreement>()
        // Works on a copy, so the held list is untouched; removing each match places every
        // agreement once, e.g. order [3,1] on types [1,3,2] gives [3,1,2].
        val oldAgreements = agreements!!.subList(0, agreements!!.size).toMutableList()
        for (type in agreementsOrderInType) {
            val iterator = oldAgreements.iterator()

            while (iterator.hasNext()) {
                val agreement = iterator.next()

                if (type == agreement.type) {
                    newAgreements.add(agreement)
                    iterator.remove()
                }
            }
        }
        oldAgreements.forEach {
            newAgreements.add(it)
        }
        return newAgreements.toList()
    }

    fun get(type: Int): IGGAgreement? {
        if (agreements == null) {
            return null
        }
        for (agreement in agreements!!) {
            if (agreement.type == type) {
                return agreement
            }
        }
        return null
    }
}
