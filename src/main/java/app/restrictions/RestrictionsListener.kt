/*
 * Acts as one untyped observer callback whose selector, fixed at construction, decides how the
 * incoming value is cast and drawn into RestrictionsFragment: child chips, saved restrictions, app
 * pickers, a usage summary, messages, save results or loading state. The picker and usage branches
 * act only when the matching pending flag on the fragment is set, and they clear that flag before
 * doing anything else. The restrictions branch keeps the fragment's updatingChips flag raised
 * while it edits the app chips. Every branch that touches binding uses the non-null assertion, so
 * it expects the fragment's view to exist.
 */
package app.restrictions

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.common.AppListComparator
import app.map.DeviceCheckListener
import app.map.GeofenceMenuListener
import com.google.android.material.chip.Chip
import md.familyapp.parent.data.model.AppUsageDto
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.data.model.RestrictionsResponse
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

class RestrictionsListener(private val selector: Int, private val fragment: RestrictionsFragment) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (selector) {
            0 -> {
                // These casts are unchecked, so a value of the wrong type for this selector fails
                // with ClassCastException.
                val children = it as List<ChildInfoResponse>
                val binding = fragment.binding!!
                // Clearing the group first keeps each emission from adding duplicate chips.
                binding.childChips.removeAllViews()
                children.forEach { child ->
                    val chip = Chip(fragment.requireContext())
                    chip.text = child.name
                    chip.isCheckable = true
                    chip.tag = child.id
                    chip.setOnCheckedChangeListener(DeviceCheckListener(fragment, child, 1))
                    binding.childChips.addView(chip)
                }
                if (children.isNotEmpty()) {
                    val currentId = fragment.viewModel.deviceId
                    // If no child matches the stored deviceId, indexOfFirst returns -1, takeIf
                    // turns it into null, and the first chip (index 0) is selected.
                    val index = children.indexOfFirst { child -> child.id == currentId }.takeIf { i -> i >= 0 } ?: 0
                    ((binding.childChips.getChildAt(index)) as? Chip)?.isChecked = true
                }
            }
            1 -> {
                val restrictions = it as RestrictionsResponse
                val blockedApps: Set<String> = fragment.viewModel.blockedApps.toSet()
                // The flag stays true for the whole chip rebuild and is reset in finally even if a
                // step throws.
                fragment.updatingChips = true
                try {
                    // Пакеты из локального списка фрагмента
                    val presetPackages: Set<String> = fragment.appList.map { l -> l.second }.toSet()
                    val container = fragment.binding!!.chipGroupApps
                    // Убираем чипы, пакетов которых нет в списке фрагмента
                    for (idx in container.childCount - 1 downTo 0) {
                        val chip = container.getChildAt(idx) as? Chip ?: continue
                        val pkg = chip.tag as? String
                        // A chip whose tag is missing or not a String yields null, which is never
                        // in the set, so that chip is removed.
                        if (pkg !in presetPackages) container.removeViewAt(idx)
                    }
                    // Синхронизируем check state оставшихся чипов
                    for (idx in 0 until container.childCount) {
                        val chip = container.getChildAt(idx) as? Chip ?: continue
                        val pkg = chip.tag as? String
                        chip.isChecked = pkg in blockedApps
                    }
                    // Добавляем чипы для пакетов, которых нет в списке фрагмента
                    val newPkgs = blockedApps.filter { pkg -> pkg !in presetPackages }
                    for (pkg in newPkgs) {
                        fragment.addAppChip(pkg, fragment.viewModel.getLabel(pkg))
                    }
                } finally {
                    fragment.updatingChips = false
                }
                // This runs after updatingChips has been reset.
                fragment.refreshAlwaysAllowedChips()
                val binding = fragment.binding!!
                // A null PIN clears the field instead of leaving the previous text.
                binding.pinInput.setText(restrictions.screenLockPin ?: "")
                binding.settingsPinInput.setText(restrictions.settingsPin ?: "")
                // Only the first schedule is shown, and any further schedules are not displayed.
                if (restrictions.schedules.isNotEmpty()) {
                    val schedule = restrictions.schedules.first()
                    binding.scheduleSwitch.isChecked = true
                    binding.scheduleContainer.visibility = View.VISIBLE
                    binding.startTimeField.setText(schedule.start)
                    binding.endTimeField.setText(schedule.end)
                    val dayCheckboxes = listOf(binding.mondaySwitch, binding.tuesdaySwitch, binding.wednesdaySwitch, binding.thursdaySwitch, binding.fridaySwitch, binding.saturdaySwitch, binding.sundaySwitch)
                    // List position is the day index, so days [0, 4] check Monday and Friday.
                    dayCheckboxes.forEachIndexed { index, day -> day.isChecked = schedule.days.contains(index) }
                } else {
                    binding.scheduleSwitch.isChecked = false
                    binding.scheduleContainer.visibility = View.GONE
                    binding.startTimeField.setText("")
                    binding.endTimeField.setText("")
                    val dayCheckboxes = listOf(binding.mondaySwitch, binding.tuesdaySwitch, binding.wednesdaySwitch, binding.thursdaySwitch, binding.fridaySwitch, binding.saturdaySwitch, binding.sundaySwitch)
                    dayCheckboxes.forEach { day -> day.isChecked = false }
                }
            }

            2 -> {
                val apps = it as List<InstalledAppDto>
                // The flag is cleared before the list is checked, so an empty list or a later
                // emission does not reopen the picker.
                if (fragment.blockPickerPending) {
                    fragment.blockPickerPending = false
                    if (apps.isNotEmpty()) {
                        val alwaysAllowed: Set<String> = fragment.viewModel.alwaysAllowedApps.toSet()
                        // Apps marked always allowed are left out of the block picker.
                        val candidates = apps.filter { app: InstalledAppDto -> app.packageName !in alwaysAllowed }
                        if (candidates.isNotEmpty()) {
                            val names = candidates.map { app -> app.appName }.toTypedArray()
                            // This array is shared with the item, positive and select-all
                            // listeners, so all three read and change the same selection.
                            val checked = BooleanArray(candidates.size) { idx: Int -> fragment.viewModel.blockedApps.contains(candidates[idx].packageName) }
                            val builder = AlertDialog.Builder(fragment.requireContext())
                            builder.setTitle("Заблокировать приложения")
                            builder.setMultiChoiceItems(names, checked, AppPickerListener(checked, candidates, fragment))
                            builder.setPositiveButton("Готово", GeofenceMenuListener(candidates, fragment, checked, 3))
                            builder.setNegativeButton("Отмена", null)
                            // The neutral button gets a null listener here and its real handler
                            // after show(), because buttons exist only once the dialog is shown. A
                            // handler set directly on the button also stops the dialog from
                            // closing on click.
                            builder.setNeutralButton("Выбрать все", null)
                            val dialog = builder.create()
                            dialog.show()
                            val neutralBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                            // The label reflects the starting selection: if every candidate is
                            // already blocked, it offers to clear all.
                            neutralBtn.text = if (checked.all { v -> v }) "Снять все" else "Выбрать все"
                            neutralBtn.setOnClickListener(SelectAllClickListener(checked, candidates, dialog, fragment, neutralBtn))
                        } else {
                            Toast.makeText(fragment.requireContext(), "Все приложения в списке «Всегда разрешены»", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                if (fragment.allowPickerPending) {
                    fragment.allowPickerPending = false
                    if (apps.isNotEmpty()) {
                        val sorted = apps.sortedWith(AppListComparator(5))
                        val names = sorted.map { app -> app.appName }.toTypedArray()
                        // Each pre-checked item is an app already in the always-allowed list.
                        val checked = BooleanArray(sorted.size) { idx: Int -> fragment.viewModel.alwaysAllowedApps.contains(sorted[idx].packageName) }
                        val builder = AlertDialog.Builder(fragment.requireContext())
                        builder.setTitle("Всегда разрешены")
                        builder.setMultiChoiceItems(names, checked, FlagsPickerListener(checked))
                        builder.setPositiveButton("Готово", GeofenceMenuListener(sorted, fragment, checked, 2))
                        builder.setNegativeButton("Отмена", null)
                        builder.show()
                    }
                }
            }

            3 -> {
                val usageList = it as List<AppUsageDto>
                if (fragment.usagePending) {
                    fragment.usagePending = false
                    if (usageList.isNotEmpty()) {
                        // The total is the sum of every entry, so entries of 30 and 15 minutes
                        // give a header of 45 minutes.
                        val totalMs = usageList.sumOf { appUsage -> appUsage.totalTimeMs }
                        val lines = usageList.map { app -> "${app.appName} — ${RestrictionsFragment.formatDuration(app.totalTimeMs)}" }.toTypedArray()
                        AlertDialog.Builder(fragment.requireContext()).setTitle("📊 Сегодня • всего ${RestrictionsFragment.formatDuration(totalMs)}").setItems(lines, null).setPositiveButton("Закрыть", null).show()
                    }
                }
            }

            // A null message is skipped, which includes the null written back below.
            4 -> (it as String?)?.let { message ->
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                // Resetting the value stops the same message from showing again when it is
                // observed later.
                fragment.viewModel.messageMutable.value = null
            }

            5 -> {
                // True shows the success toast, and false shows the save error.
                val ok = it as Boolean
                Toast.makeText(fragment.requireContext(), if (ok) "Настройки сохранены ✓" else "Ошибка сохранения", Toast.LENGTH_SHORT).show()
            }

            else -> {
                // Every other selector lands here and is treated as a loading flag, which shows
                // the banner and disables refresh while loading.
                val loading = it as Boolean
                fragment.binding!!.billingBander.visibility = if (loading) View.VISIBLE else View.GONE
                fragment.binding!!.refreshButton.isEnabled = !loading
            }
        }
    }
}
