/*
 * Drives a TuSdk image flow: album pick, then a 640x640 turn-and-cut step, then the full editor.
 * pickImage must come first, because it stores the delegate that receives the final image and
 * creates helperComponent. showCutter needs helperComponent when it has no previous fragment. The
 * cut fragment calls back into this helper when it finishes, and openEditor then opens the editor
 * with the cropped result. The editor's completion goes to the stored delegate.
 */
package com.cyvaza.date.activity.date.release;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;

/**
 * 图片剪切助手
 */
public class ImageEditHelper implements TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate {

    // 编辑完成后的回调
    private TuSdkComponent.TuSdkComponentDelegate delegate;

    /**
     * 组件协助类
     */
    public TuSdkHelperComponent helperComponent;

    /**
     * A finished cut goes straight into the editor, passing the cutter fragment so the editor is
     * pushed onto the same navigation.
     */
    @Override
    public void onTuEditTurnAndCutFragmentEdited(
            TuEditTurnAndCutFragment fragment, TuSdkResult result) {
        openEditor(result, null, fragment);
    }

    @Override
    public boolean onTuEditTurnAndCutFragmentEditedAsync(
            TuEditTurnAndCutFragment fragment, TuSdkResult result) {
        return false;
    }

    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result,
                                 Error error) {

    }

    /**
     * 显示裁剪
     *
     * @param result 操作结果
     * @param error  错误对象
     */
    final void showCutter(TuSdkResult result, Error error, TuFragment lastFragment) {
        // Nothing is shown after a failed or empty previous step.
        if (result == null || error != null)
            return;

        // 创建组件选项
        TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
        // The crop output is fixed at 640 by 640, so the result is always square.
        option.setCutSize(new TuSdkSize(640, 640));
        // Temporary files from the cut step are removed by the component when it is done.
        option.setAutoRemoveTemp(true);

        // 生成视图组件
        TuEditTurnAndCutFragment fragment = option.fragment();
        fragment.setImageSqlInfo(result.imageSqlInfo);
        // Registering this helper as delegate is what routes the cut result into openEditor.
        fragment.setDelegate(this);

        // The first screen of the flow opens as a new modal activity; later screens are pushed
        // onto the fragment already showing.
        if (lastFragment == null)
            helperComponent.presentModalNavigationActivity(fragment);
        else
            lastFragment.pushFragment(fragment);
    }

    /**
     * 打开编辑视图
     *
     * @param result 操作结果
     * @param error  错误对象
     */
    private void openEditor(TuSdkResult result, Error error, TuFragment lastFragment) {
        // Without a delegate nobody could receive the edited image, so the editor is not opened.
        if (result == null || error != null || delegate == null)
            return;

        // The editor's own cutter is disabled because the image has already been cropped. The
        // component closes itself when editing completes and hands the image, its record and the
        // temp file path to the delegate.
        TuEditComponent component;

        // 创建视图组件
        if (lastFragment == null) {
            component = TuSdk.editCommponent(helperComponent.activity(), delegate);
        } else {
            component = TuSdk.editCommponent(lastFragment, delegate);
        }

        // 修改编辑配置
        component
                .componentOption()
                .editEntryOption()
                .setEnableCuter(false);
        // 缓存和加载组件
        component
                .setImage(result.image)
                .setImageSqlInfo(result.imageSqlInfo)
                .setTempFilePath(result.imageFile)
                .setAutoDismissWhenCompleted(true).showComponent();
    }

    public void pickImage(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        // A null activity leaves the previous delegate and helperComponent unchanged.
        if (activity == null)
            return;
        // The delegate and helperComponent are set before the album opens, because the later steps
        // read both.
        this.delegate = delegate;
        helperComponent = new TuSdkHelperComponent(activity);

        // 组件将操作代理
        TuSdk.albumCommponent(activity, new ComponentFinishDelegate(
                this)).showComponent();

    }

}
