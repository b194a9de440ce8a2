/*
 * Read-only lookups of workweek schemes, turning each DAO entity into a model through a bean and
 * the model builder. A missing ID comes back as an empty Optional instead of null.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.service;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Named
@ExportAsDevService
public class WorkweekSchemeService {
    private final WorkweekSchemeDAO workweekSchemeDAO;

    @Inject
    public WorkweekSchemeService(WorkweekSchemeDAO workweekSchemeDAO) {
        this.workweekSchemeDAO = workweekSchemeDAO;
    }

    public List<WorkweekSchemeModel> getAll() {
        // Keeps the DAO's order; a table with no rows gives an empty list.
        return Arrays.stream(workweekSchemeDAO.getAll())
                .map(workweekSchemeEntity ->
                        WorkweekSchemeModel.builder(new WorkweekSchemeBean(workweekSchemeEntity)).build()
                )
                .collect(Collectors.toList());
    }

    public Optional<WorkweekSchemeModel> getById(Integer id) {
        WorkweekSchemeEntity workweekSchemeEntity = workweekSchemeDAO.getById(id);
        if(workweekSchemeEntity == null) {
            return Optional.empty();
        }
        return Optional.of(
                WorkweekSchemeModel.builder(new WorkweekSchemeBean(workweekSchemeEntity))
                    .build());
    }

    public boolean isAlreadyExistsWithName(String name) {
        // Loads every scheme; each stored name is trimmed and compared ignoring case, while the
        // argument is compared as given, so a stored " Standard " matches "standard" but not "
        // standard".
        return Arrays.stream(workweekSchemeDAO.getAll())
                .anyMatch(workweekSchemeEntity -> workweekSchemeEntity.getName().trim().compareToIgnoreCase(name) == 0);
    }
}
