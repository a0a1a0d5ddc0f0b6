/*
 * A feedback form where the user picks a game, writes a description and a contact, and submits
 * through FeedbackViewModel. onCreate wires three LiveData observers: uploaded images go into
 * picAdapter, error messages become toasts, and a true submit result shows a toast and leaves the
 * screen. onViewCreated installs the toolbar, then either takes the game from the gameName
 * argument or opens the game picker at once. The chosen game is held in gameDescription, which
 * submitFeedback checks and prepends to the description text.
 */
package com.xyz.common.feedback

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnLongClick
import com.afollestad.materialdialogs.MaterialDialog
import com.gh.universalaccelerator.R
import com.fenvifen.utils.Utils
import com.xyz.common.BaseFragment
import com.xyz.universalaccelerator.App
import com.xyz.universalaccelerator.util.ToastUtils

/***
 *@描述：意见反馈
 */
class FeedbackFragment : BaseFragment() {

    /**
     * These are bound by ButterKnife from the layout; because they are lateinit, reading them
     * before binding throws.
     */
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.fragment_feedback_et_content_description)
    lateinit var contentEt: EditText

    @BindView(R.id.fragment_feedback_choose_game_tv)//选中的游戏
    lateinit var chooseGameTv: TextView

    @BindView(R.id.fragment_feedback_et_contact)
    lateinit var contactEt: EditText

    /**
     * Holds the feedback group line set in onViewCreated, not a version.
     */
    @BindView(R.id.data_analysis_tv)
    lateinit var versionTv: TextView

    /**
     * Stays empty until a game is chosen, and submitFeedback treats empty as no game. Every setter
     * ends it with a full-width comma so it can be prefixed to the description, for example
     * Foo(com.foo, 1.2)，.
     */
    private var gameDescription: String = ""
    private lateinit var viewModel: FeedbackViewModel
    private val picAdapter = FeedbackPicAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_feedback, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment, so it and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
        // The observers use the fragment as owner, so they stay active until the fragment is
        // destroyed, not just its view. A null originPath throws here.
        viewModel.imageUpload.observe(this, Observer { imageUpload ->
            imageUpload?.let {
                picAdapter.addPicPath(it.originPath!!)
            }
        })
        viewModel.errorMessage.observe(this, Observer { message -> ToastUtils.showLong(message) })
        // Null or false results are ignored; only a true result closes the screen.
        viewModel.submitResult.observe(this, Observer { submit ->
            if (submit != null && submit) {
                ToastUtils.showShort("提交成功")
                goBack()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is never called and the submit item does not show.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @OnLongClick(R.id.tv_title)
    fun onLongClick(view: View): Boolean {
        // Long-pressing the title shows App.channel in a toast and consumes the event; any other
        // view returns false.
        when (view.id) {
            R.id.tv_title
            -> {
                Utils.toast(requireContext(), App.channel)
                return true
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.submit -> submitFeedback()
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.title = ""

        // The toolbar must be the support action bar for the options menu and its submit item to
        // appear in it.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener { goBack() }

        versionTv.text = "万能加速器官方反馈交流群：1234567"

        chooseGameTv.setOnClickListener { showSelectGameDialog() }
        // With a gameName argument, the game is prefilled, the description gets preset text, and
        // gameDescription becomes the name plus a comma. Without the argument, the picker opens
        // straight away.
        val gameName = arguments?.getString("gameName")
        if (gameName != null) {
            chooseGameTv.text = gameName
            contentEt.setText("一键加速打包失败")
            gameDescription = "$gameName，"
        } else {
            showSelectGameDialog()
        }
    }

    /**
     * 提交意见反馈，
     * 校验意见反馈内容的有效性
     * 调用viewModel接口
     */
    private fun submitFeedback() {
        val descriptionContent = contentEt.text.toString().trim()
        val contactContent = contactEt.text.toString().trim()
        val builder = MaterialDialog.Builder(requireContext())
        // The inputs are trimmed first, then checked in order, stopping at the first failure: no
        // game, over 100 chars (shown as a dialog), under 6 chars, empty contact. For example, a
        // 5-char text gets the length toast even when the contact is also empty.
        if (gameDescription.isEmpty()) {
            ToastUtils.showShort("请选择游戏")
            return
        } else if (descriptionContent.length > 100) {
            builder.title("反馈").content("反馈内容太长了").positiveText("知道了").show()
            return
        } else if (descriptionContent.length < 6) {
            ToastUtils.showShort("反馈内容不能少于6个字")
            return
        } else if (contactContent.isEmpty()) {
            ToastUtils.showShort("联系方式不能为空")
            return
        }
        // For example, Foo， plus crashes on start is sent as Foo，crashes on start.
        viewModel.submitFeedback(gameDescription + descriptionContent, contactContent)
    }

    /**
     * 显示选择游戏对话框，
     * 可选择列表中的游戏，
     * 也可以输入游戏名，
     * 点击列表中的游戏，获取游戏名，游戏包名，游戏版本号
     */
    private fun showSelectGameDialog() {
        val suggestDialog = Dialog(requireContext())
        suggestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside the dialog does not close it; the back view, a list choice or a
        // confirmed name does.
        suggestDialog.setCanceledOnTouchOutside(false)
        val view = View.inflate(context, R.layout.dialog_suggest_game, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.dialog_suggest_game_rv)
        val back = view.findViewById<View>(R.id.dialog_suggest_game_back)
        val load = view.findViewById<ProgressBar>(R.id.dialog_suggest_game_load)
        val suggestEdit = view.findViewById<EditText>(R.id.dialog_suggest_edit)
        val suggestBtn = view.findViewById<View>(R.id.dialog_suggest_manual)
        val suggestContainer = view.findViewById<View>(R.id.dialog_suggest_manual_container)
        val confirmBtn = view.findViewById<View>(R.id.dialog_suggest_confirm)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        // The adapter is handed the progress bar, and its callback stores the picked game's name,
        // package and version, for example Foo(com.foo, 1.2)，, before dismissing.
        recyclerView.adapter = SuggestSelectGameAdapter(requireActivity(), load) {
            chooseGameTv.text = it.name
            gameDescription = it.name.toString() + "(" + it.packageName + ", " + it.versionName + ")，"
            suggestDialog.dismiss()
        }
        suggestDialog.setContentView(view)
        suggestDialog.show()
        back.setOnClickListener { suggestDialog.cancel() }
        // Manual entry stays hidden until this button is pressed, which swaps the button for the
        // input container.
        suggestBtn.setOnClickListener {
            suggestContainer.visibility = View.VISIBLE
            suggestBtn.visibility = View.GONE
        }
        confirmBtn.setOnClickListener {
            val gameName = suggestEdit.text.toString()
            // An empty name keeps the dialog open with a toast; otherwise the typed name plus a
            // comma becomes gameDescription.
            if (!TextUtils.isEmpty(gameName)) {
                chooseGameTv.text = gameName
                gameDescription = gameName + "，"
                suggestDialog.dismiss()
            } else {
                ToastUtils.showShort("请输入游戏名字")
            }
        }
    }

    companion object
}
