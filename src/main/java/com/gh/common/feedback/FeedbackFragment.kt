/*
 * Gathers a feedback report made of a game, a text and a contact, checks it, and hands it to
 * FeedbackViewModel for sending. The game arrives either as the "gameName" argument or through the
 * picker dialog. Both paths write it into selectedGameText, which submitFeedback later puts in
 * front of the content. viewModel is created and observed in onCreate, while the bound views are
 * first used in onViewCreated. The observers turn image uploads into adapter entries, errors into
 * toasts, and success into a toast followed by finish().
 */
package com.gh.common.feedback

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.BindView
import butterknife.OnLongClick

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.gh.common.BaseFragment
import com.gh.universalaccelerator.App
import com.gh.universalaccelerator.R
import com.gh.universalaccelerator.entity.ImageUpload
import com.fenvifen.utils.Utils

class FeedbackFragment: BaseFragment()  {
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.tv_choose_game)
    lateinit var chooseGameTv: TextView
    @BindView(R.id.et_content)
    lateinit var contentEt: EditText
    @BindView(R.id.et_contact)
    lateinit var contactEt: EditText
    @BindView(R.id.tv_qq_group)
    lateinit var versionTv: TextView
    private val picAdapter = FeedbackPicAdapter()
    private lateinit var viewModel: FeedbackViewModel
    /**
     * Game prefix sent ahead of the content; empty means no game has been chosen and blocks
     * submission. Every assignment ends with a full-width comma, e.g. picking a listed game gives
     * "Name(pkg, 1.2)，".
     */
    private var selectedGameText = ""

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.title = ""
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener { finish() }

        versionTv.text = "万能加速器官方反馈交流群：1000001"

        chooseGameTv.setOnClickListener {
            showSelectGameDialog()
        }

        // 有传入的游戏名时直接使用，否则弹出选择游戏对话框
        val gameName = arguments?.getString("gameName")
        if (gameName != null) {
            // A passed-in name prefills the content with a preset message and stores a name-only
            // prefix, with no package or version.
            chooseGameTv.text = gameName
            contentEt.setText("一键加速打包失败")
            selectedGameText = "${gameName}，"
        } else {
            // Without a name the picker opens at once; if it is cancelled, selectedGameText stays
            // empty and submission is refused until a game is picked by tapping the game text
            // view.
            showSelectGameDialog()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_feedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders scopes the returned instance to this fragment.
        viewModel =
                ViewModelProviders.of(this, null)
            .get(FeedbackViewModel::class.java)

        // The fragment is the lifecycle owner and the observers are added in onCreate, so each is
        // added once per fragment instance; a null originPath throws here.
        viewModel.imageUploadLiveData.observe(this, Observer<ImageUpload> {
            it?.let {
                picAdapter.addPic(it.originPath!!)
            }
        })

        viewModel.errorLiveData.observe(this, Observer<String> {
            ToastUtils.showLong(it)
        })

        viewModel.successLiveData.observe(this, Observer<Boolean> {
            // Only a true value closes the screen; false or null is ignored.
            if (it == true) {
                ToastUtils.showShort("提交成功")
                finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_feedback, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, which is how the
        // submit action reaches submitFeedback.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @OnLongClick(R.id.tv_title)
    fun onLongClick(view: View): Boolean {
        when (view.id) {
            R.id.tv_title -> {
                Utils.toast(requireContext(), App.debugInfo)
                return true
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.submit -> {
                submitFeedback()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submitFeedback() {
        val content = contentEt.text.toString().trim()
        val contact = contactEt.text.toString().trim()
        val dialogBuilder = MaterialDialog.Builder(context!!)
        // Checks run in order and only the first failure is reported. Lengths use the trimmed
        // text: 120 characters opens the too-long dialog, 4 shows the minimum-length toast, and 6
        // to 100 go on to the contact check.
        when {
            selectedGameText.isEmpty() -> {
                ToastUtils.showShort("请选择游戏")
            }
            content.length > 100 -> dialogBuilder
                    .title("反馈")
                    .content("反馈内容太长了")
                    .positiveText("知道了")
                    .show()
            content.length < 6 -> {
                ToastUtils.showShort("反馈内容不能少于6个字")
            }
            contact.isEmpty() -> {
                ToastUtils.showShort("联系方式不能为空")
            }
            else -> viewModel.submitFeedback(selectedGameText + content, contact)
        }
    }


    private fun showSelectGameDialog() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        val contentView = View.inflate(getContext(), R.layout.dialog_suggest_game, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.dialog_suggest_game_rv)
        val backView = contentView.findViewById<View>(R.id.dialog_suggest_game_back)
        val pbLoad = contentView.findViewById<ProgressBar>(R.id.dialog_suggest_game_load)
        val manualView = contentView.findViewById<View>(R.id.dialog_suggest_manual)
        val manualContainer = contentView.findViewById<View>(R.id.dialog_suggest_manual_container)
        val confirmView = contentView.findViewById<View>(R.id.dialog_suggest_confirm)
        val editText = contentView.findViewById<EditText>(R.id.dialog_suggest_edit)
        // Games are laid out four per row. The adapter gets the progress bar and reports a tapped
        // game to this callback, which puts the name, package name and version into the prefix and
        // closes the dialog.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val suggestSelectGameAdapter = SuggestSelectGameAdapter(requireActivity(), pbLoad) {
            chooseGameTv.text = it.name
            selectedGameText = "${it.name}(${it.packageName}, ${it.versionName})，"
            dialog.dismiss()
        }
        recyclerView.adapter = suggestSelectGameAdapter
        dialog.setContentView(contentView)
        dialog.show()
        // The back view cancels the dialog without touching the current selection.
        backView.setOnClickListener { dialog.cancel() }
        manualView.setOnClickListener {
            manualContainer.visibility = View.VISIBLE
            manualView.visibility = View.GONE
        }
        // Manual entry closes the dialog only for non-empty input and stores a name-only prefix.
        confirmView.setOnClickListener {
            val gameName = editText.text.toString()
            if (!TextUtils.isEmpty(gameName)) {
                chooseGameTv.text = gameName
                selectedGameText = "${gameName}，"
                dialog.dismiss()
            } else {
                ToastUtils.showShort("请输入游戏名字")
            }
        }
    }


    companion object
}
