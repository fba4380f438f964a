package app.map

/** The type of MapFragment's companion object, as the map's Java jobs name it. */
abstract class MapFragmentCompanion
