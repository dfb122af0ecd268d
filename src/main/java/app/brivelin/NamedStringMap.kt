package app.brivelin

/**
 * A row of the flag list ("name" and "image"); rows sort by their name.
 */
class NamedStringMap : HashMap<String, String>(), Comparable<NamedStringMap> {
    override fun compareTo(other: NamedStringMap): Int =
        (this["name"] ?: "").compareTo(other["name"] ?: "")
}
