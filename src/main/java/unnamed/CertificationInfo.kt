/*
 * Every Data field is nullable, so a key absent from the JSON reads as null.
 */
package unnamed

/** Gson model of the sendCertification JSON. */
data class CertificationInfo(val data: Data) {
    data class Data(
        val week: String?,
        val photoUrl: String?,
        val nickName: String?,
        val picktrot: String?,
        val pickcnt: String?
    )
}
