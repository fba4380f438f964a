/*
 * Handles a click in one of two ways, chosen by variant: 0 builds and shows step 1 of adding a
 * child, and any other value shares a message containing the child-app link through
 * fragment.shareText. The link comes from childLink, which resolves the absolute path
 * "/download/child" against the API base URL. Because that path starts with a slash, any path in
 * the base is dropped and only the scheme, host and port are kept. In the dialog, the share button
 * reuses this class with variant 1, so both modes send the same link. The confirm button hands the
 * created dialog to ChildrenActionListener kind 0.
 */
package app.handlers

import md.familyapp.parent.ui.children.ChildrenFragment

/**
 * variant 0 builds the dialog; every other value goes to the share branch.
 */
class ChildAppInstallListener(private val fragment: ChildrenFragment, private val variant: Int) : android.view.View.OnClickListener {
    /** The child app's download page, on the host of the API base URL. */
    private fun childLink() = java.net.URI(md.familyapp.parent.data.api.apiBaseUrl(fragment.requireContext())).resolve("/download/child").toString()

    override fun onClick(v: android.view.View?) {
        when (variant) {
            0 -> {
                // Step 1 of adding a child: install instructions, QR code and download link.
                val ctx = fragment.requireContext()
                // density converts dp to pixels, so at density 2.0 a 24dp padding becomes 48 px.
                val dp = fragment.resources.displayMetrics.density

                val linkLabel = childLink()

                val col = android.widget.LinearLayout(ctx).apply {
                    orientation = android.widget.LinearLayout.VERTICAL
                    val pad = (24 * dp).toInt()
                    setPadding(pad, (8 * dp).toInt(), pad, (16 * dp).toInt())

                    addView(android.widget.TextView(ctx).apply {
                        text = "Установите приложение «Семья и Я (ребёнок)» на телефон ребёнка:\n\n• отправьте ребёнку ссылку (Telegram, Viber, SMS),\n• или пусть ребёнок наведёт камеру своего телефона на QR-код.\n\nКогда приложение установлено и открыто на телефоне ребёнка — нажмите «Установлено»."
                        textSize = 14f
                    })

                    // QR 200dp
                    val displayW = fragment.resources.displayMetrics.widthPixels
                    // The QR side is the smaller of 200dp and 60% of screen width: on a 720 px
                    // wide screen at density 3.0 that is min(600, 432) = 432 px.
                    val qrPx = minOf((200 * dp).toInt(), (displayW * 0.6f).toInt())
                    addView(android.widget.ImageView(ctx).apply {
                        layoutParams = android.widget.LinearLayout.LayoutParams(qrPx, qrPx).apply {
                            gravity = android.view.Gravity.CENTER_HORIZONTAL
                            topMargin = (12 * dp).toInt()
                        }
                        contentDescription = "QR-код ссылки на приложение ребёнка"
                        try {
                            // The QR image is fetched from the server with the link passed
                            // URL-encoded as the data query parameter. The base URL is joined to
                            // "public/qr" by plain concatenation, so this relies on the base
                            // ending in a slash.
                            val qrUrl = "${md.familyapp.parent.data.api.apiBaseUrl(ctx)}public/qr?data=${java.net.URLEncoder.encode(linkLabel, "UTF-8")}"
                            com.bumptech.glide.Glide.with(fragment)
                                .load(qrUrl)
                                .into(this)
                        } catch (e: Exception) {
                            // Only exceptions thrown while building the URL or starting the Glide
                            // load land here; load errors Glide reports later do not, so the image
                            // is not hidden in that case.
                            visibility = android.view.View.GONE
                        }
                    })

                    // URL row — selectable text
                    addView(android.widget.TextView(ctx).apply {
                        text = linkLabel
                        textSize = 11f
                        alpha = 0.6f
                        gravity = android.view.Gravity.CENTER_HORIZONTAL
                        // Selectable so the parent can copy the link by hand when the QR image or
                        // sharing does not suit.
                        setTextIsSelectable(true)
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { bottomMargin = (8 * dp).toInt() }
                    })
                }

                // Sends the download link to the child.
                val shareLinkBtn = com.google.android.material.button.MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                    text = "📤 Отправить ссылку ребёнку"
                    ChildrenFragment.styleButton(dp, this)
                }
                val confirmedBtn = com.google.android.material.button.MaterialButton(ctx, null).apply {
                    text = "✅ Установлено — получить код"
                    ChildrenFragment.styleButton(dp, this)
                }
                val cancelBtn = com.google.android.material.button.MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                    text = "Отмена"
                    // Zero stroke removes the outline while keeping the outlined style's
                    // transparent background, so Cancel looks like a text button.
                    strokeWidth = 0
                    ChildrenFragment.styleButton(dp, this)
                }
                col.addView(shareLinkBtn)
                col.addView(confirmedBtn)
                col.addView(cancelBtn)

                val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(ctx)
                builder.setTitle("Добавить ребёнка · шаг 1 из 2")
                // The ScrollView wrapper keeps all three buttons reachable on short screens.
                builder.setView(android.widget.ScrollView(ctx).apply { addView(col) })

                // The dialog is created before the listeners are attached because the confirm and
                // cancel handlers need a reference to it; it is shown only after that wiring.
                val dialog = builder.create()

                // Variant 1 only shares the link and leaves this dialog open, so the parent can
                // still confirm afterwards.
                shareLinkBtn.setOnClickListener(app.handlers.ChildAppInstallListener(fragment, 1))

                // The parent confirms the child app is installed; the next step requests the code.
                confirmedBtn.setOnClickListener(app.handlers.ChildrenActionListener(0, dialog, fragment))

                // The cancel handler receives the dialog and kind 4.
                cancelBtn.setOnClickListener(app.common.NavigationClickListener(dialog, 4))

                dialog.show()
            }
            else -> fragment.shareText(
                "Установи на свой телефон приложение «Спутник» (Семья и Я): ${childLink()}\n\nПосле установки открой его и дай все разрешения — я пришлю код подключения.",
                "Отправить ссылку")
        }
    }
}
