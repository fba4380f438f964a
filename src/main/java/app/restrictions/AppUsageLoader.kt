/*
 * Fetches usage for one child and period directly from api.
 */
package app.restrictions

internal suspend fun RestrictionsViewModel.loadAppUsage(
    childId: String,
    period: String,
) = api.getAppUsage(childId, period)
