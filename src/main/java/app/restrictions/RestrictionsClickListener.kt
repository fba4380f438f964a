/*
 * Turns taps on the restrictions screen into view model calls, choosing the behaviour from the
 * action code given at construction. Code 0 validates the form and saves restrictions, 1 confirms
 * unblocking every app, 2 and 3 load installed apps for a picker, 4 fetches today's usage, and any
 * other value adds a typed package to the block list. Codes 0 to 4 first require fragment.isPaid;
 * when it is false they show the payment dialog and stop. View model work is launched in its
 * coroutine scope only when a device id is set; otherwise a prompt goes to messageMutable.
 */
package app.restrictions

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import md.familyapp.parent.data.model.ScheduleSlot
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/**
 * Обработчик кнопок экрана ограничений
 */
class RestrictionsClickListener(val fragment: RestrictionsFragment, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {

                if (!fragment.isPaid) {
                    fragment.showPaymentDialog()
                    return
                }
                // Валидация PIN-кодов
                val b = fragment.binding!!
                val pin = b.pinInput.text.toString()
                // An empty PIN is allowed and is later sent as null; any other value must be
                // exactly four characters, so "12" stops here with an error on the field.
                if (pin.isNotEmpty() && pin.length != 4) {
                    fragment.binding!!.pinInput.error = "PIN должен быть 4 цифры"
                    return
                }
                val settingsPin = b.settingsPinInput.text.toString()
                // Unlike the first PIN, this one must also be all digits; an empty value passes
                // and is sent as an empty string, not as null.
                if (settingsPin.isNotEmpty() && !(settingsPin.length == 4 && settingsPin.all { it.isDigit() })) {
                    fragment.binding!!.settingsPinInput.error = "PIN настроек — 4 цифры или пусто"
                    return
                }

                // Собираем расписание: индексы включённых дней
                val schedule = if (b.scheduleSwitch.isChecked) {
                    val activeDays = ArrayList<Int>()
                    // The switch order fixes the day index, Monday = 0 through Sunday = 6, so
                    // checking Monday and Friday yields days [0, 4].
                    listOf(
                        b.mondaySwitch,
                        b.tuesdaySwitch,
                        b.wednesdaySwitch,
                        b.thursdaySwitch,
                        b.fridaySwitch,
                        b.saturdaySwitch,
                        b.sundaySwitch,
                    ).forEachIndexed { index, daySwitch ->
                        if (daySwitch.isChecked) activeDays.add(index)
                    }
                    // One slot covers all checked days, and blank time fields fall back to 22:00
                    // and 07:00. With the schedule switch off or no day checked, an empty list is
                    // sent instead.
                    if (activeDays.isNotEmpty()) {
                        val bedtime = b.startTimeField.text.toString().ifEmpty { "22:00" }
                        val wakeUp = b.endTimeField.text.toString().ifEmpty { "07:00" }
                        listOf(ScheduleSlot(days = activeDays, start = bedtime, end = wakeUp))
                    } else emptyList()
                } else emptyList()

                val viewModel = fragment.viewModel
                val pinOrNull = pin.ifEmpty { null }
                val deviceId = viewModel.deviceId
                if (deviceId != null) {
                    // The launch is not awaited, so onClick returns before updateRestrictions runs
                    // or finishes.
                    viewModel.viewModelScope.launch {
                        viewModel.updateRestrictions(deviceId, schedule, pinOrNull, settingsPin)
                    }
                } else {
                    viewModel.messageMutable.setValue("Сначала выберите ребёнка")
                }
            }
            1 -> {

                if (!fragment.isPaid) {
                    fragment.showPaymentDialog()
                    return
                }
                // Снять все блокировки — с подтверждением
                val blockedCount = fragment.viewModel.blockedApps.toSet().size
                if (blockedCount == 0) {
                    Toast.makeText(fragment.requireContext(), "Заблокированных приложений нет", Toast.LENGTH_SHORT).show()
                    return
                }
                // Confirming hands the work to RestrictionsDialogClickListener with code 0;
                // cancelling closes the dialog and changes nothing.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Снять блокировку со всех?")
                    .setMessage("Будет разблокировано приложений: $blockedCount.\nИзменения вступят в силу после «Сохранить настройки».")
                    .setPositiveButton("Снять все", RestrictionsDialogClickListener(fragment, 0))
                    .setNegativeButton("Отмена", null)
                    .show()
            }
            2 -> {

                if (!fragment.isPaid) {
                    fragment.showPaymentDialog()
                    return
                }
                // The pending flag is set before the device check, so it stays set even when no
                // child is selected. Actions 2 and 3 differ only in which flag they set.
                fragment.blockPickerPending = true
                val viewModel = fragment.viewModel
                val deviceId = viewModel.deviceId
                if (deviceId != null) {
                    viewModel.viewModelScope.launch {
                        viewModel.loadInstalledApps(deviceId)
                    }
                } else {
                    viewModel.messageMutable.setValue("Выберите ребёнка")
                }
            }
            3 -> {

                if (!fragment.isPaid) {
                    fragment.showPaymentDialog()
                    return
                }
                fragment.allowPickerPending = true
                val viewModel = fragment.viewModel
                val deviceId = viewModel.deviceId
                if (deviceId != null) {
                    viewModel.viewModelScope.launch {
                        viewModel.loadInstalledApps(deviceId)
                    }
                } else {
                    viewModel.messageMutable.setValue("Выберите ребёнка")
                }
            }
            4 -> {

                if (!fragment.isPaid) {
                    fragment.showPaymentDialog()
                    return
                }
                // As in the picker actions, the flag is set before the device check and stays set
                // when no device id exists.
                fragment.usagePending = true
                val viewModel = fragment.viewModel
                val deviceId = viewModel.deviceId
                if (deviceId != null) {
                    // Today's date in the device's default time zone, formatted year-month-day
                    // with a fixed Locale.US so the pattern and digits do not follow the user's
                    // locale.
                    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                    viewModel.viewModelScope.launch {
                        viewModel.fetchAppUsage(deviceId, today)
                    }
                } else {
                    viewModel.messageMutable.setValue("Выберите ребёнка")
                }
            }
            else -> {
                // Leading and trailing spaces are trimmed, and this branch does not check isPaid.
                val pkg = fragment.binding!!.packageInput.text.toString()
                    .trim()
                // A package already in alwaysAllowedApps is refused before anything is added.
                if (pkg.contains(".") && fragment.viewModel.alwaysAllowedApps.contains(pkg)) {
                    fragment.binding!!.packageInput.error = "Это приложение в списке «Всегда разрешены»"
                    return
                }
                // A name counts as a package only if it contains a dot, so "com.app.name" is added
                // while "myapp" gets the field error.
                if (pkg.contains(".")) {
                    // Добавляем чип сразу.
                    fragment.viewModel.blockApp(pkg)
                    fragment.addAppChip(pkg, pkg)
                    fragment.binding!!.packageInput.setText("")
                    Toast.makeText(fragment.requireContext(), "Добавлено: $pkg", Toast.LENGTH_SHORT).show()
                } else {
                    fragment.binding!!.packageInput.error = "Введите корректный пакет (например com.app.name)"
                }
            }
        }
    }
}
