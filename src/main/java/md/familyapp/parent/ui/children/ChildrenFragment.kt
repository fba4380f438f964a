/*
 * Builds the screen listing connected children entirely in code: a ScrollView holds a FrameLayout
 * that stacks a column of child cards, a centred progress spinner, an empty-state message and an
 * add button at the bottom end. onCreateView must run before onViewCreated, because it assigns the
 * lateinit views that the observers write to. The view model's children, loading, inviteCode and
 * error streams then drive the screen. Each card hands its tap and long press to listener objects
 * that receive this fragment and the child.
 */
package md.familyapp.parent.ui.children

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.map.HiltFragmentBase
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.handlers.ChildrenViewModel
import app.handlers.ChildAppInstallListener
import app.handlers.ChildrenActionListener
import app.handlers.DialogActionListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import md.familyapp.parent.data.model.ChildInfoResponse
import com.google.android.material.floatingactionbutton.FloatingActionButton

@AndroidEntryPoint
class ChildrenFragment : HiltFragmentBase(1) {

    /**
     * viewModels() creates the view model lazily on first access and scopes it to this fragment,
     * so it outlives configuration changes while the views are rebuilt.
     */
    val viewModel: ChildrenViewModel by viewModels()

    /**
     * Assigned in onCreateView; reading any of these four fields before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var containerLayout: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var emptyView: TextView
    lateinit var fab: FloatingActionButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val scrollView = ScrollView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val rootLayout = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        containerLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // All sizes in this method are raw pixels, not scaled by screen density.
            setPadding(48, 48, 48, 200)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Added first, so the spinner, message and button added later draw on top of the cards in
        // the FrameLayout.
        rootLayout.addView(containerLayout)

        progressBar = ProgressBar(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            // Hidden until the loading observer receives true.
            visibility = View.GONE
        }
        rootLayout.addView(progressBar)

        emptyView = TextView(requireContext()).apply {
            text = "Нет подключённых детей\nНажмите + чтобы добавить"
            textSize = 16f
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            ).apply {
                // Moves the centred message 200 px down from the top.
                topMargin = 200
            }
            visibility = View.GONE
        }
        rootLayout.addView(emptyView)

        fab = FloatingActionButton(
            requireContext()
        ).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END
            ).apply {
                marginEnd = 48
                bottomMargin = 48
            }
            setImageResource(android.R.drawable.ic_input_add)
            contentDescription = "Добавить ребёнка"
        }
        rootLayout.addView(fab)
        // Tapping opens the install step, whose confirm button asks for a code. The result comes
        // back through the inviteCode observer, which offers it to share.
        fab.setOnClickListener {
            ChildAppInstallListener(this, 0).onClick(it)
        }

        // A ScrollView accepts a single direct child, so the whole frame is wrapped and scrolls as
        // one.
        scrollView.addView(rootLayout)
        return scrollView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each observer is tied to the view lifecycle and is dropped when the view is destroyed,
        // so it never writes to views from an earlier onCreateView.
        viewModel.children.observe(viewLifecycleOwner) { children ->
            containerLayout.removeAllViews()
            // Every emission clears and rebuilds all cards. Three children give three cards; an
            // empty list gives no cards and shows the message.
            emptyView.visibility = if (children.isEmpty()) View.VISIBLE else View.GONE
            children.forEach { child ->
                containerLayout.addView(createChildView(child))
            }
        }

        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // The add button stays disabled for as long as loading is true.
            fab.isEnabled = !isLoading
        }

        viewModel.inviteCode.observe(viewLifecycleOwner) { code ->
            if (code != null) {
                MaterialAlertDialogBuilder(requireContext()).setTitle("Добавить ребёнка · шаг 2 из 2")
                    .setMessage("Код приглашения: $code").setPositiveButton("Отправить код", DialogActionListener(1, this, code)).show()
            }
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            }
        }

        // Загрузка запускается в области самой ViewModel
        viewModel.viewModelScope.launch {
            // Runs in viewModelScope, so the load continues if this view is destroyed and is
            // cancelled only when the view model is cleared; each onViewCreated starts another
            // load.
            viewModel.loadChildren()
        }
    }

    /**
     * Builds one card with an emoji avatar, the bold name and a status line; the status text is
     * fixed and does not come from the child's data.
     */
    private fun createChildView(child: ChildInfoResponse): View {
        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 16 }
            gravity = Gravity.CENTER_HORIZONTAL
        }

        val avatar = TextView(requireContext()).apply {
            text = "👦"
            textSize = 40f
            gravity = Gravity.CENTER
        }
        layout.addView(avatar)

        val name = TextView(requireContext()).apply {
            text = child.name
            textSize = 18f
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
            setTypeface(null, Typeface.BOLD)
        }
        layout.addView(name)

        val status = TextView(requireContext()).apply {
            text = "Подключён ✅"
            textSize = 12f
            setTextColor(Color.parseColor("#43A047"))
            gravity = Gravity.CENTER
        }
        layout.addView(status)
        // A tap shows what is switched off on the child's phone; a long press offers removal.
        layout.setOnClickListener(ChildrenActionListener(this, child))
        layout.setOnLongClickListener {
            MaterialAlertDialogBuilder(requireContext()).setTitle("Удалить «${child.name}»?")
                .setPositiveButton("Удалить", DialogActionListener(0, this, child)).setNegativeButton("Отмена", null).show()
            // Returning true consumes the long press, so the tap listener does not also fire.
            true
        }

        return layout
    }

    /**
     * Sends plain text through the system chooser. subject is used only as the chooser title and
     * is not put into the intent's extras.
     */
    fun shareText(text: String, subject: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            startActivity(Intent.createChooser(intent, subject))
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Нет приложения, чтобы отправить", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        @JvmStatic
        fun styleButton(density: Float, btn: MaterialButton) {
            val topMarginPx = (6 * density).toInt()
            btn.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = topMarginPx }
            btn.isAllCaps = false
        }
    }
}
