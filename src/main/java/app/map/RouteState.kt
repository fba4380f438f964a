package app.map

/** Shell until J3 lands: the state of the route shown for the selected child. */
class RouteState
